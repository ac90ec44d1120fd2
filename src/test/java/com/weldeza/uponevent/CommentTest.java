/*
 * Drives CommentActivity for both an event and a post. Seeded comments must appear in the list,
 * and sending from the post screen must write a comment built from the signed-in user's record.
 */
package com.weldeza.uponevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class CommentTest extends AppTest {

    @Test
    public void comments() {
        seed("Users/me", map("username", "ana", "name", "Ana", "image", "file:///ana.png"));
        seed("Events/e1/comments/c1", map("userName", "marta", "comment", "See you there", "datetime", 1L));
        CommentActivity event = start(CommentActivity.class, "event_fireBaseKey", "e1");
        assertTrue(ViewPostTest.texts(event.findViewById(R.id.comment_commentList_recycler)).contains("See you there"));

        seed("Posts/p1/comments/c1", map("userName", "marta", "comment", "Nice!", "datetime", 1L));
        CommentActivity a = start(CommentActivity.class, "post_fireBaseKey", "p1");
        EditText field = a.findViewById(R.id.comment_text_editText);
        // A text of only spaces must write nothing, so the post still holds just the seeded c1.
        field.setText("   ");
        a.findViewById(R.id.comment_send_button).performClick();
        idle();
        assertEquals(1, ((Map<?, ?>) value("Posts/p1/comments")).size());

        long before = System.currentTimeMillis();
        field.setText(" Great climb ");
        a.findViewById(R.id.comment_send_button).performClick();
        idle();
        Map<?, ?> comments = (Map<?, ?>) value("Posts/p1/comments");
        // Removing the seeded comment from the map read back leaves only the new one, under its
        // generated key.
        comments.remove("c1");
        assertEquals(1, comments.size());
        // The sent comment takes userName from the record's username ("ana"), not its name
        // ("Ana"), and its image from the record. The text is trimmed, and datetime must fall
        // between the time read before the click and the time of the check.
        Map<?, ?> sent = (Map<?, ?>) comments.values().iterator().next();
        assertEquals("ana", sent.get("userName"));
        assertEquals("file:///ana.png", sent.get("userImageUrl"));
        assertEquals("Great climb", sent.get("comment"));
        long at = (Long) sent.get("datetime");
        assertTrue(at >= before && at <= System.currentTimeMillis());
        assertEquals("", field.getText().toString());
        List<String> shown = ViewPostTest.texts(a.findViewById(R.id.comment_commentList_recycler));
        assertTrue(shown.containsAll(List.of("Nice!", "ana", "Great climb")));
    }
}
