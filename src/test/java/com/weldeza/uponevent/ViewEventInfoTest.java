/*
 * Tests the event detail screen. It checks the title, place, date, counts, owner and Public or
 * Private label, the post and guest galleries, and a static map with one marker. It checks the
 * links to comments, likers, navigation, the full map and images, the like toggle and the
 * owner-only Edit item. It also checks that the screen follows the event only while started,
 * including after edits. open seeds a full event e1; googleMap and next are helpers, and next
 * takes the next started intent and checks its class and, when extra is not null, one string
 * extra.
 */
package com.weldeza.uponevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ViewEventInfoTest extends AppTest {

    // 2030-03-07 12:00 UTC: the 7th in every zone from UTC-11 to UTC+11.
    static final long DAY = 1899115200000L;

    /** Event e1 of owner, with one guest, one post, two comments and one like, opened as Home opens it. */
    static ViewEventInfoActivity open(String owner) {
        // The owner's username ana shows as the organiser, g1 is the one guest and p1 the one
        // gallery post.
        seed("Users/" + owner, map("username", "ana"));
        seed("Users/g1", map("username", "gil"));
        seed("Posts/p1", map("userId", owner, "text", "hi"));
        seed("Events/e1", map("userId", owner, "title", "Party", "desc", "Fun", "latitude", 41.5, "longitude", 2.25,
                "locationName", "Sants", "eventTimestamp", DAY, "usersInEvent", map("g1", true),
                "userLikes", map("u2", true), "comments", map("c1", map("comment", "a"), "c2", map("comment", "b")),
                "posts", map("p1", true)));
        return start(ViewEventInfoActivity.class, "event_fireBaseKey", "e1");
    }

    static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    /** The map of that MapFragment, with its one marker at 41.5, 2.25 and the camera on it. */
    static GoogleMap googleMap(Activity a, int id) {
        // A one-element array lets the lambda store the map, and idle runs the async callback
        // before map[0] is read; otherwise it would still be null.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) a.getFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        idle();
        // A delta of 0 requires the marker and the camera target to equal the seeded coordinates
        // exactly.
        assertEquals(1, map[0].getMarkers().size());
        Marker marker = map[0].getMarkers().get(0);
        assertEquals(41.5, marker.getPosition().latitude, 0);
        assertEquals(2.25, marker.getPosition().longitude, 0);
        assertEquals(41.5, map[0].getCameraPosition().target.latitude, 0);
        assertEquals(2.25, map[0].getCameraPosition().target.longitude, 0);
        return map[0];
    }

    /** The next screen started: of that class, with that extra. */
    static Intent next(Activity a, Class<?> screen, String extra, String value) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A null extra skips the check, for screens whose extras are not asserted.
        if (extra != null) assertEquals(value, intent.getStringExtra(extra));
        return intent;
    }

    @Test
    public void viewEvent() {
        ViewEventInfoActivity a = open("owner");
        CollapsingToolbarLayout bar = a.findViewById(R.id.viewEventInfo_collapsingToolbar_collapsingToolbarLayout);
        assertEquals("Party", bar.getTitle().toString());
        assertEquals("Sants", text(a, R.id.viewEventInfo_location_textView));
        // The date is shown day first: DAY gives 07/03/2030.
        assertEquals("07/03/2030", text(a, R.id.viewEventInfo_date_textView));
        assertEquals("2 Comments", text(a, R.id.viewEventInfo_comments_textView));
        assertEquals("1 Like", text(a, R.id.viewEventInfo_likes_textView));
        assertEquals("ana", text(a, R.id.viewEventInfo_user_textView));
        // e1 has a guest, so it shows as Private.
        assertEquals("Private", text(a, R.id.viewEventInfo_users_textView));
        assertEquals(1, list(a, R.id.viewEventInfo_galley_recyclerView).getChildCount());
        assertEquals(1, list(a, R.id.viewEventInfo_guestsGalley_recyclerView).getChildCount());
        // A static map: gestures off.
        assertFalse(googleMap(a, R.id.viewEventInfo_map_fragment).getUiSettings().isScrollGesturesEnabled());

        // e2 has no guests and no posts, so it reads as Public and both gallery cards are GONE.
        seed("Events/e2", map("userId", "owner", "title", "Open", "desc", "All", "eventTimestamp", DAY));
        ViewEventInfoActivity open = start(ViewEventInfoActivity.class, "event_fireBaseKey", "e2");
        assertEquals("Public", text(open, R.id.viewEventInfo_users_textView));
        assertEquals(View.GONE, open.findViewById(R.id.viewEventInfo_galley_cardView).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.viewEventInfo_guestsGalley_cardView).getVisibility());
    }

    @Test
    public void followsTheEventBackFromEdit() throws Exception {
        InviteTest.follow();
        // g1 gets a real image file so that the guest gallery row can load a drawable.
        seed("Users/g1/image", Uri.fromFile(png(8, 8)).toString());
        seed("Events/e1", map("userId", ME, "title", "Party", "desc", "Fun", "latitude", 1.0, "longitude", 2.0,
                "locationName", "Old", "eventTimestamp", DAY));
        ViewEventInfoActivity a = start(ViewEventInfoActivity.class, "event_fireBaseKey", "e1");
        assertEquals("Public", text(a, R.id.viewEventInfo_users_textView));
        assertEquals(View.GONE, a.findViewById(R.id.viewEventInfo_guestsGalley_cardView).getVisibility());

        ((Toolbar) a.findViewById(R.id.viewEventInfo_toolbar_toolbar)).getMenu().performIdentifierAction(0, 0);
        // Builds the form from the intent that the Edit item (id 0) started, without checking its
        // extra.
        Activity form = Robolectric.buildActivity(EditEventActivity.class, next(a, EditEventActivity.class, null, null)).setup().get();
        idle();
        form.findViewById(R.id.editEvent_users_icon).performClick();
        Intent invite = shadowOf(form).getNextStartedActivityForResult().intent;
        UserListSelectableActivity list = InviteTest.open(invite);
        InviteTest.tap(list, 0);
        click(list, "Done");
        // Row 0 is Gil (g1), the first followed user, so he is now invited.
        shadowOf(form).receiveResult(invite, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // pickPlace from EditEventTest sets the new place before Submit.
        EditEventTest.pickPlace(form, 41.5, 2.25, "Sants");
        click(form, "Submit");

        // The detail screen stayed open behind the form and shows the new place and guest without
        // a restart, so it follows the event record.
        assertEquals("Sants", text(a, R.id.viewEventInfo_location_textView));
        assertEquals("Private", text(a, R.id.viewEventInfo_users_textView));
        ImageView lock = a.findViewById(R.id.viewEventInfo_users_icon);
        // The users icon must switch to the lock drawable when the event becomes private.
        assertEquals(R.drawable.ic_lock_outline_black_35dp, shadowOf(lock.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, a.findViewById(R.id.viewEventInfo_guestsGalley_cardView).getVisibility());
        // waitFor retries until the guest row exists and its image has loaded, which can finish
        // after the text has updated.
        waitFor(() -> list(a, R.id.viewEventInfo_guestsGalley_recyclerView).getChildCount() == 1
                && ((ImageView) list(a, R.id.viewEventInfo_guestsGalley_recyclerView).getChildAt(0)
                        .findViewById(R.id.itemImage_image_imageView)).getDrawable() != null);
        // The map must now hold its single marker, with the camera on it, at the new coordinates.
        googleMap(a, R.id.viewEventInfo_map_fragment);

        // Making the event public from a new list with the same invite intent clears the guests,
        // and the label goes back to Public.
        InviteTest.makePublic(InviteTest.open(invite), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Public", text(a, R.id.viewEventInfo_users_textView));
    }

    static String title(Activity a) {
        return ((CollapsingToolbarLayout) a.findViewById(R.id.viewEventInfo_collapsingToolbar_collapsingToolbarLayout)).getTitle().toString();
    }

    @Test
    public void followsTheEventWhileStartedOnly() {
        seed("Users/owner", map("username", "ana"));
        // The description holds '%' and '#', characters that could be altered when passed to a
        // WebView as data.
        seed("Events/e1", map("userId", "owner", "title", "Party", "desc", "100% #1"));
        ActivityController<ViewEventInfoActivity> c = controller(ViewEventInfoActivity.class, "event_fireBaseKey", "e1");
        ViewEventInfoActivity a = c.get();
        // The description reaches the page as written, '%' and '#' too.
        assertTrue(shadowOf((WebView) a.findViewById(R.id.viewEventInfo_desc_webView)).getLastLoadDataWithBaseURL().data.endsWith("100% #1"));
        // While the screen is stopped the title change must not show; after restart it does.
        c.pause().stop();
        seed("Events/e1/title", "Later");
        assertEquals("Party", title(a));
        restart(c);
        assertEquals("Later", title(a));
    }

    @Test
    public void eventWithoutOwnerOrRecordDoesNotCrash() {
        // With no userId and no owner record there is no Edit item, and deleting the event keeps
        // the last title rather than crashing.
        seed("Events/e1", map("title", "Party", "desc", "Fun"));
        ViewEventInfoActivity a = start(ViewEventInfoActivity.class, "event_fireBaseKey", "e1");
        assertNull(((Toolbar) a.findViewById(R.id.viewEventInfo_toolbar_toolbar)).getMenu().findItem(0));
        seed("Events/e1", null);
        assertEquals("Party", title(a));
    }

    @Test
    public void eventLinks() {
        ViewEventInfoActivity a = open("owner");
        a.findViewById(R.id.viewEventInfo_comments_linearLayout).performClick();
        next(a, CommentActivity.class, "event_fireBaseKey", "e1");
        a.findViewById(R.id.viewEventInfo_likes_linearLayout).performClick();
        next(a, UserListActivity.class, "event_fireBaseKey", "e1");

        a.findViewById(R.id.viewEventInfo_mapNavigate_Button).performClick();
        Intent navigate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // Navigate sends ACTION_VIEW to a maps URL whose daddr is "latitude,longitude", here
        // 41.5,2.25.
        assertEquals("http://maps.google.com/maps?daddr=41.5,2.25", navigate.getDataString());

        a.findViewById(R.id.viewEventInfo_mapView_Button).performClick();
        Intent maps = next(a, MapsActivity.class, "locationName", "Sants");
        // MapsActivity gets locationName and must use it as the marker title.
        MapsActivity m = Robolectric.buildActivity(MapsActivity.class, maps).setup().get();
        assertEquals("Sants", googleMap(m, R.id.maps_map_fragment).getMarkers().get(0).getTitle());

        // A gallery image opens the full-screen image with its post key, and a guest image opens
        // that guest's profile.
        list(a, R.id.viewEventInfo_galley_recyclerView).getChildAt(0).findViewById(R.id.itemImage_image_imageView).performClick();
        next(a, ImageFullScreenActivity.class, "post_fireBaseKey", "p1");
        list(a, R.id.viewEventInfo_guestsGalley_recyclerView).getChildAt(0).findViewById(R.id.itemImage_image_imageView).performClick();
        next(a, ViewUserActivity.class, "user_fireBaseKey", "g1");
    }

    @Test
    public void likeEvent() {
        ViewEventInfoActivity a = open("owner");
        // The first click adds ME under userLikes and the count becomes "2 Like"; the second
        // removes only ME and leaves u2.
        shadowOf(a).clickMenuItem(R.id.menuViewEventInfo_fav_item);
        idle();
        assertEquals(true, value("Events/e1/userLikes/" + ME));
        assertEquals("2 Like", text(a, R.id.viewEventInfo_likes_textView));
        shadowOf(a).clickMenuItem(R.id.menuViewEventInfo_fav_item);
        idle();
        assertNull(value("Events/e1/userLikes/" + ME));
        assertEquals(true, value("Events/e1/userLikes/u2"));
    }

    @Test
    public void editItemForOwnerOnly() {
        Menu other = ((Toolbar) open("owner").findViewById(R.id.viewEventInfo_toolbar_toolbar)).getMenu();
        // On someone else's event there is no item with id 0.
        assertNull(other.findItem(0));

        ViewEventInfoActivity mine = open(ME);
        Menu menu = ((Toolbar) mine.findViewById(R.id.viewEventInfo_toolbar_toolbar)).getMenu();
        assertEquals("Edit", menu.findItem(0).getTitle().toString());
        // A change of owner and back adds no second Edit.
        int items = menu.size();
        // Changing the owner away and back must not add a second Edit, so the menu size stays the
        // same.
        seed("Events/e1/userId", "owner");
        seed("Events/e1/userId", ME);
        assertEquals(items, menu.size());
        // Running item 0 opens EditEventActivity with the event key.
        menu.performIdentifierAction(0, 0);
        next(mine, EditEventActivity.class, "event_fireBaseKey", "e1");
    }
}
