/*
 * Robolectric tests for ViewPostActivity. Each test seeds database paths under Posts, and under
 * Users or Events where needed. It then starts the activity with the post key as its
 * post_fireBaseKey extra and checks the shown texts, icons, written database values and started
 * intents. Seeding before start lets the first load see the data, while seeding after start checks
 * that the screen follows live changes. After each click, idle() runs before the asserts read
 * values back. The static helpers read the view tree and are package-visible, so other tests can
 * reuse them.
 */
package com.weldeza.uponevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ViewPostTest extends AppTest {

    /**
     * Builds a Posts entry owned by userId. A null eventId gives a post without an event, whose
     * screen has no Show on the map link (see viewPost). numLikes and numLikers feed the likes
     * label that compatibilityBands checks.
     */
    static Map<String, Object> post(String userId, String eventId, int numLikes, int numLikers) {
        return map("postText", "Ready for the climb", "userName", "jordi", "renderedDate", "27/07/2026",
                "eventId", eventId, "numLikes", numLikes, "numLikers", numLikers, "postImageFlag", false, "userId", userId);
    }

    /** The texts of the TextViews under view, in layout order. */
    static List<String> texts(View view) {
        // Walks the tree depth first, parent before children. Buttons are TextViews, so labels
        // such as Show on the map are collected too, while ImageButtons are not.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * The resource id that the favourite button's drawable was loaded from, read through
     * Robolectric's drawable shadow so it can be compared with R.drawable ids.
     */
    static int star(ViewPostActivity a) {
        return shadowOf(((ImageButton) a.findViewById(R.id.viewPost_favIcon_imageButton)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The row of action views: child 1 opens the comments (see postLinks), and on the signed-in
     * user's own post the last child is the delete button.
     */
    static ViewGroup icons(ViewPostActivity a) {
        return a.findViewById(R.id.viewPost_icons_linearLayout);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void followsThePostWhileStartedOnly() {
        // Checks that the post and comment listeners act only between start and stop: changes made
        // while stopped reach the screen only after the restart.
        seed("Posts/p2", post("u2", "e1", 20, 12));
        ActivityController<ViewPostActivity> c = controller(ViewPostActivity.class, "post_fireBaseKey", "p2");
        ViewPostActivity a = c.get();
        // 10 dp at 240 dpi.
        assertEquals(15, icons(a).getChildAt(icons(a).getChildCount() - 1).getPaddingLeft());
        // Taken before the stop, so the same list view is counted in both states.
        RecyclerView comments = a.findViewById(R.id.viewPost_commentList_recycler);
        // After pause and stop, the two seeds below must not show: the text keeps its old value
        // and the list stays empty.
        c.pause().stop();
        seed("Posts/p2/postText", "Later");
        seed("Posts/p2/comments/c1", map("comment", "Hi"));
        assertEquals("Ready for the climb", text(a, R.id.viewPost_text_textView));
        assertEquals(0, comments.getAdapter().getItemCount());
        // The restart reattaches the listeners, which deliver the changed text and the new
        // comment.
        restart(c);
        assertEquals("Later", text(a, R.id.viewPost_text_textView));
        assertEquals(1, comments.getAdapter().getItemCount());
    }

    @Test
    public void viewPost() {
        seed("Posts/p1", post("u2", null, 3, 3));
        seed("Posts/p1/comments/c1", map("userName", "marta", "userImageUrl", "default", "comment", "Nice!", "datetime", 1785000000000L));
        seed("Posts/p2", post("u2", "e1", 20, 12));
        ViewPostActivity a = start(ViewPostActivity.class, "post_fireBaseKey", "p1");
        assertEquals("Ready for the climb", text(a, R.id.viewPost_text_textView));
        assertEquals("jordi", text(a, R.id.viewPost_userNameBold_textView));
        assertEquals("27/07/2026", text(a, R.id.viewPost_date_textView));
        assertEquals("3 likes", text(a, R.id.viewPost_numLikes_textView));
        // The expected row date is formatted in the JVM's default time zone, so this holds only if
        // the comment row formats its datetime millis in that same zone.
        String when = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(1785000000000L));
        assertTrue(texts(a.findViewById(R.id.viewPost_commentList_recycler)).containsAll(List.of("marta", when, "Nice!")));
        // p1 has no eventId, so the map link is absent.
        assertFalse(texts(icons(a)).contains("Show on the map"));

        ViewPostActivity e = start(ViewPostActivity.class, "post_fireBaseKey", "p2");
        // 12 likers fall in the 10 to 14 band, hence Fair.
        assertEquals("Fair compatibility", text(e, R.id.viewPost_numLikes_textView));
        assertTrue(texts(icons(e)).contains("Show on the map"));
        // The event is seeded after p2's screen has started but before the click, and the
        // MapsActivity intent still carries its locationName.
        seed("Events/e1", map("latitude", 41.5, "longitude", 2.25, "locationName", "Sants"));
        click(e, "Show on the map");
        Intent maps = ViewEventInfoTest.next(e, MapsActivity.class, "locationName", "Sants");
        // setup drives MapsActivity through its start-up; its map is then read back to find the
        // marker for the event's location.
        MapsActivity m = Robolectric.buildActivity(MapsActivity.class, maps).setup().get();
        assertEquals("Sants", ViewEventInfoTest.googleMap(m, R.id.maps_map_fragment).getMarkers().get(0).getTitle());
    }

    @Test
    public void like() {
        seed("Posts/p1", post("u2", "e1", 3, 3));
        seed("Posts/p1/userLikes/u2", true);
        ViewPostActivity a = start(ViewPostActivity.class, "post_fireBaseKey", "p1");
        // Border star: u2's like does not count for the signed-in user, me.
        assertEquals(R.drawable.ic_star_border_black_24dp, star(a));
        // The click writes under userLikes/me; idle runs before the value is read back.
        a.findViewById(R.id.viewPost_favIcon_imageButton).performClick();
        idle();
        assertEquals(true, value("Posts/p1/userLikes/me"));
        assertEquals(R.drawable.ic_star_black_24dp, star(a));
        // The post listener runs again on the change; the event link is still there once.
        assertEquals(1, texts(icons(a)).stream().filter("Show on the map"::equals).count());
        // A second click undoes the like: only me's entry is removed, and u2's stays.
        a.findViewById(R.id.viewPost_favIcon_imageButton).performClick();
        idle();
        assertNull(value("Posts/p1/userLikes/me"));
        assertEquals(true, value("Posts/p1/userLikes/u2"));
        assertEquals(R.drawable.ic_star_border_black_24dp, star(a));
    }

    @Test
    public void starWithoutUserLikes() {
        // No userLikes node exists at all, so the first like must create it holding just me.
        seed("Posts/p1", post("u2", null, 0, 0));
        ViewPostActivity a = start(ViewPostActivity.class, "post_fireBaseKey", "p1");
        assertEquals(R.drawable.ic_star_border_black_24dp, star(a));
        a.findViewById(R.id.viewPost_favIcon_imageButton).performClick();
        idle();
        assertEquals(map("me", true), value("Posts/p1/userLikes"));
        assertEquals(R.drawable.ic_star_black_24dp, star(a));
    }

    /** The colour at the centre of the drawable, drawn as it shows. */
    static int centre(Drawable drawable) {
        // Draws the drawable into a 24 by 24 bitmap and samples the centre pixel, so any tint or
        // colour filter on the drawable shows in the result.
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 24, 24);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(12, 12);
    }

    static int menuIcon(Activity a, int toolbar, int item) {
        // The colour the toolbar menu item's icon draws with.
        return centre(((Toolbar) a.findViewById(toolbar)).getMenu().findItem(item).getIcon());
    }

    @Test
    public void starKeepsItsColourAfterTintedMenuIcons() {
        // Three screens tint their menu icons first: white for a user not followed, gold for a
        // followed one, red for a liked event. Drawables loaded from one resource share state
        // unless mutated, so a leaked tint would recolour the star. The star must still draw its
        // own colour, and each menu icon must keep its tint.
        seed("Users/u2", map("name", "Bob", "image", "default"));
        seed("Users/u3", map("name", "Cat", "image", "default"));
        seed("Users/me/usersFollowed/u3", true);
        Activity notFollowed = start(ViewUserActivity.class, "user_fireBaseKey", "u2");
        Activity followed = start(ViewUserActivity.class, "user_fireBaseKey", "u3");
        Activity liked = ViewEventInfoTest.open("owner");
        // Liking the event is what turns its menu icon red, checked at the end.
        shadowOf(liked).clickMenuItem(R.id.menuViewEventInfo_fav_item);
        idle();
        seed("Posts/p1", post("u2", null, 1, 1));
        seed("Posts/p1/userLikes/me", true);
        ViewPostActivity a = start(ViewPostActivity.class, "post_fireBaseKey", "p1");
        assertEquals(R.drawable.ic_star_black_24dp, star(a));
        // The icon's own black, #212121.
        assertEquals(0xFF212121, centre(((ImageButton) a.findViewById(R.id.viewPost_favIcon_imageButton)).getDrawable()));
        assertEquals(Color.WHITE, menuIcon(notFollowed, R.id.toolbar, R.id.menuViewUser_followUser_item));
        assertEquals(0xFFFFD700, menuIcon(followed, R.id.toolbar, R.id.menuViewUser_followUser_item));
        assertEquals(a.getColor(android.R.color.holo_red_dark), menuIcon(liked, R.id.viewEventInfo_toolbar_toolbar, R.id.menuViewEventInfo_fav_item));
    }

    static View deleteButton(ViewPostActivity a) {
        View last = icons(a).getChildAt(icons(a).getChildCount() - 1);
        // Null when the last child is the favourite button or is not an ImageButton, which is how
        // a post by someone else shows.
        return last instanceof ImageButton && last.getId() != R.id.viewPost_favIcon_imageButton ? last : null;
    }

    @Test
    public void delete() {
        seed("Posts/p1", post("me", null, 0, 0));
        seed("Posts/p2", post("u2", null, 0, 0));
        // p2 belongs to u2, so its screen has no delete button.
        assertNull(deleteButton(start(ViewPostActivity.class, "post_fireBaseKey", "p2")));
        ViewPostActivity a = start(ViewPostActivity.class, "post_fireBaseKey", "p1");

        // Cancelling the confirm dialog leaves the post in place and keeps the screen open.
        deleteButton(a).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(value("Posts/p1"));
        assertFalse(a.isFinishing());

        // Confirming removes the whole Posts/p1 node and finishes the activity.
        deleteButton(a).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(value("Posts/p1"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void postLinks() {
        seed("Posts/p1", post("u2", null, 0, 0));
        ViewPostActivity a = start(ViewPostActivity.class, "post_fireBaseKey", "p1");
        a.findViewById(R.id.viewPost_postImage).performClick();
        // getNextStartedActivity takes the intent off the queue, so the second call below sees
        // only the comment intent.
        Intent image = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageFullScreenActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("p1", image.getStringExtra("post_fireBaseKey"));
        icons(a).getChildAt(1).performClick();
        Intent comment = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("p1", comment.getStringExtra("post_fireBaseKey"));
    }

    @Test
    public void compatibilityBands() {
        seed("Posts/p1", post("u2", "e1", 100, 0));
        ViewPostActivity a = start(ViewPostActivity.class, "post_fireBaseKey", "p1");
        // Values sit at each band edge, with 100 likes: 0 to 4 likers is Poor, 5 to 9 Low, 10 to
        // 14 Fair, 15 to 84 Good.
        String[] band = {"Poor", "Poor", "Low", "Low", "Fair", "Fair", "Good", "Good"};
        int[] likers = {0, 4, 5, 9, 10, 14, 15, 84};
        for (int i = 0; i < likers.length; i++) {
            // Each seed updates the running screen through its listener, with no restart; the
            // assertion message names the liker count that failed.
            seed("Posts/p1/numLikers", likers[i]);
            assertEquals(likers[i] + " likers", band[i] + " compatibility", text(a, R.id.viewPost_numLikes_textView));
        }
        // From 85% of the likes up, the plain count.
        seed("Posts/p1/numLikers", 85);
        assertEquals("100 likes", text(a, R.id.viewPost_numLikes_textView));
    }
}
