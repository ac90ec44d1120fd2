/*
 * Tests creating an event. The invite list opens with no event key and an empty userIds list, and
 * the choices reach the form only through the result intent. Submit writes one new Events child
 * only when both title and description have text after trimming. A second test makes the image
 * upload fail and checks that the form stays open and nothing is written.
 */
package com.weldeza.uponevent;

import static com.weldeza.uponevent.EditEventTest.type;
import static com.weldeza.uponevent.InviteTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class NewEventTest extends AppTest {

    @Test
    public void newEvent() {
        InviteTest.follow();
        NewEventActivity form = start(NewEventActivity.class);
        assertEquals("Public", text(form, R.id.editEvent_users_textView));
        form.findViewById(R.id.editEvent_users_icon).performClick();
        Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(UserListSelectableActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getStringExtra("event_fireBaseKey"));
        // A new event has no key yet, so the list works from the userIds extra, which starts
        // empty.
        assertEquals(Collections.emptyList(), intent.getStringArrayListExtra("userIds"));

        UserListSelectableActivity list = InviteTest.open(intent);
        // Tapping rows 0, 1, 0 invites Gil, invites Eva and then removes Gil again, which leaves
        // only g2.
        tap(list, 0);
        tap(list, 1);
        tap(list, 0);
        click(list, "Done");
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(Arrays.asList("g2"), result.getStringArrayListExtra("userIds"));
        shadowOf(form).receiveResult(intent, shadowOf(list).getResultCode(), result);
        assertEquals("Private", text(form, R.id.editEvent_users_textView));

        // The title " Party " is later stored as "Party", while a description of one space counts
        // as blank, so this Submit must write nothing and keep the form open.
        type(form, R.id.editEvent_title_editText, " Party ");
        type(form, R.id.editEvent_description_editText, " ");
        click(form, "Submit");
        assertNull(value("Events"));
        assertFalse(form.isFinishing());

        type(form, R.id.editEvent_description_editText, "Fun");
        click(form, "Submit");
        assertTrue(form.isFinishing());
        Map<?, ?> events = (Map<?, ?>) value("Events");
        assertEquals(1, events.size());
        // The new event's key is generated, so the test reads it as the single value under Events.
        Map<?, ?> event = (Map<?, ?>) events.values().iterator().next();
        assertEquals(ME, event.get("userId"));
        assertEquals("Party", event.get("title"));
        assertEquals("Fun", event.get("desc"));
        // The guest chosen in the list is saved as usersInEvent, which makes the event private.
        assertEquals(map("g2", true), event.get("usersInEvent"));
    }

    @Test
    public void failedUploadKeepsTheForm() throws Exception {
        NewEventActivity form = start(NewEventActivity.class);
        EditEventTest.pickImage(form, png(40, 30));
        type(form, R.id.editEvent_title_editText, "Party");
        type(form, R.id.editEvent_description_editText, "Fun");
        // Uploads are set to fail only after the image is picked and the fields are filled, so
        // only Submit's upload is affected.
        failUploads();
        click(form, "Submit");
        EditEventTest.assertUploadFailed(form);
        assertNull(value("Events"));
    }
}
