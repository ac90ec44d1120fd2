/*
 * Checks the main screen end to end: seeded events must appear as rows in the order they were
 * seeded, and taps on a row and on each menu item must start the right screen. After each tap the
 * test reads the next started intent from the activity's shadow, so each assertion sees only the
 * intent that tap produced.
 */
package com.weldeza.uponevent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;

public class HomeTest extends AppTest {

    @Test
    public void home() {
        // Two Events children give two rows; the asserts at index 0 and 1 expect Concert and then
        // Fair.
        seed("Events/e1", map("title", "Concert"));
        seed("Events/e2", map("title", "Fair"));
        MainActivity a = start(MainActivity.class);
        RecyclerView list = a.findViewById(R.id.main_eventList_recycler);
        assertEquals(2, list.getChildCount());
        // The event title is read through the row's itemUserList_userName_textView id, so renaming
        // that id in the row layout breaks these lookups.
        assertEquals("Concert", ((TextView) list.getChildAt(0).findViewById(R.id.itemUserList_userName_textView)).getText().toString());
        assertEquals("Fair", ((TextView) list.getChildAt(1).findViewById(R.id.itemUserList_userName_textView)).getText().toString());

        // Tapping the second row must pass that row's own key, e2, which shows that the click
        // handler is bound to each row separately.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewEventInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("e2", next.getStringExtra("event_fireBaseKey"));

        a.findViewById(R.id.menuMain_profile_item).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewUserActivity.class.getName(), next.getComponent().getClassName());
        // The profile item must hand over the signed-in user's key, ME.
        assertEquals(ME, next.getStringExtra("user_fireBaseKey"));
        a.findViewById(R.id.addIcon).performClick();
        assertEquals(NewEventActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.menuMain_search_item).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
