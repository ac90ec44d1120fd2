/*
 * Tests search by name prefix. "An" matches Anna and Andreu but not Pere, results are sorted by
 * name, and a tap opens that user's profile. An empty query keeps the current adapter, and each
 * new search replaces the adapter so the old one stops following its query.
 */
package com.weldeza.uponevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

public class SearchTest extends AppTest {

    @Test
    public void search() {
        seed("Users/u1", map("name", "Anna"));
        seed("Users/u2", map("name", "Andreu"));
        seed("Users/u3", map("name", "Pere"));
        SearchActivity a = start(SearchActivity.class);
        EditText field = a.findViewById(R.id.searchUser_search_editText);
        RecyclerView list = a.findViewById(R.id.searchUser_userList_recycler);
        field.setText("An");
        a.findViewById(R.id.searchUser_searchButton_imageButton).performClick();
        idle();
        // Two matches, with Andreu before Anna in alphabetical order.
        assertEquals(2, list.getChildCount());
        assertEquals("Andreu", name(list, 0));
        assertEquals("Anna", name(list, 1));

        list.getChildAt(1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewUserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u1", next.getStringExtra("user_fireBaseKey"));

        RecyclerView.Adapter shown = list.getAdapter();
        // An empty query starts no new search: the same adapter and both earlier results stay.
        field.setText("");
        a.findViewById(R.id.searchUser_searchButton_imageButton).performClick();
        idle();
        assertSame(shown, list.getAdapter());
        assertEquals(2, list.getChildCount());
        assertEquals("Anna", name(list, 1));

        // A new search's adapter replaces the old one, which stops following its query.
        field.setText("P");
        a.findViewById(R.id.searchUser_searchButton_imageButton).performClick();
        idle();
        assertEquals("Pere", name(list, 0));
        // Anton also matches "An", yet the replaced adapter stays at 2 items.
        seed("Users/u4", map("name", "Anton"));
        assertEquals(2, shown.getItemCount());
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.itemUserList_userName_textView)).getText().toString();
    }
}
