/*
 * Tests the user profile screen. It checks the header and post list built from Users/<key> and the
 * Posts that user lists, and like and comment counts that update live. It checks that taps open
 * the post, its likers and its comments, and that the follow item toggles. It also checks the
 * own-profile menu with Edit, info and LogOut, and that the screen listens only while started.
 * assertNext takes the next started intent and checks its class and one string extra.
 */
package com.weldeza.uponevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.GregorianCalendar;

public class ProfileTest extends AppTest {

    @Test
    public void profile() {
        // posts holds only keys, and each post's content must come from Posts/<key>.
        seed("Users/u2", map("name", "Bob", "username", "bob", "image", "default", "posts", map("p1", true, "p2", true)));
        seed("Posts/p1", map("userId", "u2", "text", "Hello", "timestamp", 1000L,
                "userLikes", map(ME, true, "u3", true), "comments", map("c1", map("comment", "Hi"))));
        seed("Posts/p2", map("userId", "u2", "text", "Bye", "timestamp", 2000L));
        ViewUserActivity a = start(ViewUserActivity.class, "user_fireBaseKey", "u2");
        assertEquals("Bob", ((CollapsingToolbarLayout) a.findViewById(R.id.viewUser_collapsingToolbar_collapsingToolbarLayout)).getTitle().toString());
        RecyclerView list = a.findViewById(R.id.viewUser_postList_recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Hello", text(row, R.id.itemPost_text_textView));
        // The strings are asserted exactly: two userLikes entries give "2 Like" and one comment
        // gives "Read the 1 Comments".
        assertEquals("2 Like", text(row, R.id.itemPost_numLikes_textView));
        assertEquals("Read the 1 Comments", text(row, R.id.itemPost_numComments_textView));
        assertEquals("Bye", text(list.getChildAt(1), R.id.itemPost_text_textView));
        // p2 has no likes, so its like count is INVISIBLE (it keeps its space) rather than showing
        // zero.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.itemPost_numLikes_textView).getVisibility());
        // A like and a comment on p2 while the profile is open show both counts again, at full height.
        seed("Posts/p2/userLikes/u3", true);
        seed("Posts/p2/comments/c1", map("comment", "Yo"));
        assertEquals("1 Like", text(list.getChildAt(1), R.id.itemPost_numLikes_textView));
        for (int id : new int[] {R.id.itemPost_numLikes_textView, R.id.itemPost_numComments_textView}) {
            View count = list.getChildAt(1).findViewById(id);
            // Measuring with no limits lets the view take its natural height; a height above 20
            // shows the count did not stay at a collapsed size after it became visible.
            count.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertEquals(View.VISIBLE, count.getVisibility());
            assertTrue(count.getMeasuredHeight() > 20);
        }

        // The image, the like count and the comment count of the same row each open a different
        // screen, all with post key p1.
        row.findViewById(R.id.itemPost_image_imageView).performClick();
        assertNext(a, ViewPostActivity.class, "post_fireBaseKey", "p1");
        row.findViewById(R.id.itemPost_numLikes_textView).performClick();
        assertNext(a, UserListActivity.class, "post_fireBaseKey", "p1");
        row.findViewById(R.id.itemPost_numComments_textView).performClick();
        assertNext(a, CommentActivity.class, "post_fireBaseKey", "p1");
    }

    @Test
    public void followsWhileStartedAndEachRowItsOwnPost() {
        seed("Users/u2", map("name", "Bob", "username", "bob", "image", "default", "posts", map("p1", true, "p2", true)));
        seed("Posts/p1", map("userId", "u2", "text", "Hello", "timestamp", 1000L));
        seed("Posts/p2", map("userId", "u2", "text", "Bye", "timestamp", 2000L));
        // Keeps the controller so the test can stop and restart the activity.
        ActivityController<ViewUserActivity> c = controller(ViewUserActivity.class, "user_fireBaseKey", "u2");
        RecyclerView list = c.get().findViewById(R.id.viewUser_postList_recyclerView);
        // The row that showed p1 shows p2 now: a change to p1 leaves it alone.
        RecyclerView.ViewHolder row = rebindFirstRow(list);
        // A change to p1 after the row has moved on to p2 must not overwrite the row.
        seed("Posts/p1/text", "Changed");
        assertEquals("Bye", text(row.itemView, R.id.itemPost_text_textView));

        // While the screen is stopped, the name change must not reach the toolbar title. After
        // restart the title shows it, and so does the earlier p1 text change, so restarting reads
        // the data again.
        c.pause().stop();
        seed("Users/u2/name", "Robert");
        CollapsingToolbarLayout bar = c.get().findViewById(R.id.viewUser_collapsingToolbar_collapsingToolbarLayout);
        assertEquals("Bob", bar.getTitle().toString());
        restart(c);
        assertEquals("Robert", bar.getTitle().toString());
        assertEquals("Changed", text(list.getChildAt(0), R.id.itemPost_text_textView));
    }

    @Test
    public void follow() {
        seed("Users/u2", map("name", "Bob", "image", "default"));
        ViewUserActivity a = start(ViewUserActivity.class, "user_fireBaseKey", "u2");
        // The item toggles: the first click writes true under usersFollowed and the second removes
        // the entry.
        shadowOf(a).clickMenuItem(R.id.menuViewUser_followUser_item);
        idle();
        assertEquals(true, value("Users/me/usersFollowed/u2"));
        shadowOf(a).clickMenuItem(R.id.menuViewUser_followUser_item);
        idle();
        assertNull(value("Users/me/usersFollowed/u2"));

        seed("Users/me", map("name", "Me", "image", "default"));
        ViewUserActivity own = start(ViewUserActivity.class, "user_fireBaseKey", ME);
        Toolbar toolbar = own.findViewById(R.id.toolbar);
        // On one's own profile the follow item is hidden.
        assertFalse(toolbar.getMenu().findItem(R.id.menuViewUser_followUser_item).isVisible());
    }

    @Test
    public void ownProfileMenu() {
        // GregorianCalendar months count from zero, so 2 is March; the info screen shows the date
        // day first, as 07/03/1990.
        long birthday = new GregorianCalendar(1990, 2, 7).getTimeInMillis();
        seed("Users/me", map("name", "Ann", "username", "ann", "surname", "Lee", "location", "Vic",
                "state", "Catalonia", "birthday", birthday, "image", "default"));
        ViewUserActivity a = start(ViewUserActivity.class, "user_fireBaseKey", ME);
        click(a, "Edit");
        assertEquals(EditUserActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        shadowOf(a).clickMenuItem(R.id.menuViewUser_userInfo_item);
        Intent info = assertNext(a, ViewUserInfoActivity.class, "user_fireBaseKey", ME);
        // Builds the info screen from the intent the menu produced, so it gets the same user key.
        Activity b = Robolectric.buildActivity(ViewUserInfoActivity.class, info).setup().get();
        idle();
        assertEquals("ann", text(b, R.id.viewUserInfo_username_textView));
        assertEquals("Ann", text(b, R.id.viewUserInfo_name_textView));
        assertEquals("Lee", text(b, R.id.viewUserInfo_surname_textView));
        assertEquals("Vic", text(b, R.id.viewUserInfo_location_textView));
        assertEquals("Catalonia", text(b, R.id.viewUserInfo_state_textView));
        assertEquals("07/03/1990", text(b, R.id.viewUserInfo_birthday_textView));

        // LogOut must sign the user out of FirebaseAuth and finish the profile.
        click(a, "LogOut");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(a.isFinishing());
    }

    private static Intent assertNext(Activity a, Class<?> screen, String extra, String value) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(extra));
        return next;
    }

    /**
     * A local version of text that works on any View, such as a list row, rather than a whole
     * screen.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
