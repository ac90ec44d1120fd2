/*
 * Tests the screen that picks which followed users are invited to an event, in both of its modes.
 * With an event key it writes each choice straight to Events/<key>/usersInEvent. With a userIds
 * list it writes nothing and only returns the chosen ids in its result. A green row means invited
 * and a white row means not. An event with no usersInEvent reads as Public and one with guests as
 * Private. The static helpers here are also used by NewEventTest and ViewEventInfoTest.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class InviteTest extends AppTest {

    /** I follow Gil (g1) and Eva (g2). */
    static void follow() {
        seed("Users/g1", map("name", "Gil"));
        seed("Users/g2", map("name", "Eva"));
        // Only keys under usersFollowed become rows, and the tests rely on Gil (g1) at row 0 and
        // Eva (g2) at row 1.
        seed("Users/" + ME + "/usersFollowed", map("g1", true, "g2", true));
    }

    /** Starts the list with a parcelled copy of the intent, as Android hands it over. */
    static UserListSelectableActivity open(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the start; without this the read
        // would begin after the written data.
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        UserListSelectableActivity list = Robolectric.buildActivity(UserListSelectableActivity.class, intent).setup().get();
        idle();
        return list;
    }

    static View row(Activity list, int position) {
        return ((RecyclerView) list.findViewById(R.id.contentUserListSelectable_userList_recycler)).getChildAt(position);
    }

    /**
     * Looks the row up again after the click, because rebinding can put a different view at that
     * position, and the caller checks the colour of the current one.
     */
    static View tap(Activity list, int position) {
        row(list, position).performClick();
        idle();
        return row(list, position);
    }

    /**
     * The cast holds only while row backgrounds are plain ColorDrawables; any other background
     * kind throws ClassCastException here.
     */
    static int colour(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    /** Answers the Make public dialog. */
    static void makePublic(Activity list, int button) {
        // button is a DialogInterface.BUTTON_* constant, and the latest dialog shown is taken to
        // be the one this click opened.
        click(list, "Make public");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void invite() {
        follow();
        seed("Events/e1", map("userId", ME, "title", "Party", "desc", "Fun"));
        EditEventActivity form = start(EditEventActivity.class, "event_fireBaseKey", "e1");
        // The event has no usersInEvent yet, so it shows as Public.
        assertEquals("Public", text(form, R.id.editEvent_users_textView));
        form.findViewById(R.id.editEvent_users_icon).performClick();
        // The form starts the list for a result, so the list's answer can be fed back later with
        // receiveResult.
        Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(UserListSelectableActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("e1", intent.getStringExtra("event_fireBaseKey"));

        UserListSelectableActivity list = open(intent);
        assertEquals("Gil", text(list, R.id.itemUserList_userName_textView));
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.contentUserListSelectable_userList_recycler)).getChildCount());
        // Tapping Gil turns the row green and writes the invitation at once, before Done is
        // pressed.
        assertEquals(list.getResources().getColor(R.color.green_sea), colour(tap(list, 0)));
        assertEquals(true, value("Events/e1/usersInEvent/g1"));
        click(list, "Done");
        assertTrue(list.isFinishing());
        // Hands the list's result back to the form the way Android would; g1 is now invited, so
        // the label reads Private.
        shadowOf(form).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
        assertEquals("Private", text(form, R.id.editEvent_users_textView));

        // A second tap on Gil removes the only guest, so the whole usersInEvent node is gone, not
        // just left empty.
        assertEquals(Color.WHITE, colour(tap(list, 0)));
        assertNull(value("Events/e1/usersInEvent"));
        // Sending RESULT_OK again makes the form read the event once more; it has no guests now,
        // so the label is back to Public.
        shadowOf(form).receiveResult(intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        idle();
        assertEquals("Public", text(form, R.id.editEvent_users_textView));
    }

    @Test
    public void makePublic() {
        follow();
        seed("Events/e1", map("userId", ME, "usersInEvent", map("g1", true, "g2", true)));
        UserListSelectableActivity list = open(new Intent().putExtra("event_fireBaseKey", "e1"));
        // Declining leaves both invitations in place and keeps the screen open.
        makePublic(list, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(map("g1", true, "g2", true), value("Events/e1/usersInEvent"));
        assertFalse(list.isFinishing());
        // Confirming deletes the whole usersInEvent node and finishes the screen with RESULT_OK.
        makePublic(list, DialogInterface.BUTTON_POSITIVE);
        assertNull(value("Events/e1/usersInEvent"));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());

        // In userIds mode the database is never touched: cancelling leaves RESULT_CANCELED, and
        // confirming returns an empty userIds list, which means public.
        list = open(new Intent().putStringArrayListExtra("userIds", new ArrayList<>(Arrays.asList("g1", "g2"))));
        makePublic(list, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        assertFalse(list.isFinishing());
        makePublic(list, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(new ArrayList<String>(), shadowOf(list).getResultIntent().getStringArrayListExtra("userIds"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void eachRowFollowsItsOwnUserWhileStarted() {
        follow();
        seed("Events/e1", map("userId", ME, "usersInEvent", map("g1", true)));
        // Keeps the controller so the test can pause, stop and restart the same activity.
        ActivityController<UserListSelectableActivity> c = controller(UserListSelectableActivity.class, "event_fireBaseKey", "e1");
        RecyclerView users = c.get().findViewById(R.id.contentUserListSelectable_userList_recycler);
        // The row that showed Gil shows Eva now: a change to Gil leaves it alone.
        RecyclerView.ViewHolder row = rebindFirstRow(users);
        seed("Users/g1/name", "Gilbert");
        assertEquals("Eva", ((TextView) row.itemView.findViewById(R.id.itemUserList_userName_textView)).getText().toString());
        // Eva is not invited, so the row is white; a listener still tied to Gil would have renamed
        // the row or turned it green.
        assertEquals(Color.WHITE, colour(row.itemView));

        // While the screen is stopped, a newly followed g3 must not reach the adapter, so the
        // count stays at 2 until restart rebuilds the list with 3 users.
        c.pause().stop();
        seed("Users/" + ME + "/usersFollowed/g3", true);
        assertEquals(2, users.getAdapter().getItemCount());
        restart(c);
        assertEquals(3, users.getAdapter().getItemCount());
    }

    @Test
    public void rowsShowWhoIsInvited() {
        follow();
        // Reads green from resources so the check does not depend on the colour's value.
        int green = RuntimeEnvironment.getApplication().getResources().getColor(R.color.green_sea);
        seed("Events/e1", map("userId", ME, "usersInEvent", map("g2", true)));
        UserListSelectableActivity list = open(new Intent().putExtra("event_fireBaseKey", "e1"));
        // Only g2 (Eva, row 1) is invited, so row 0 is white and row 1 green.
        assertEquals(Color.WHITE, colour(row(list, 0)));
        assertEquals(green, colour(row(list, 1)));

        // The same colours must come from the userIds extra when no event key is given.
        list = open(new Intent().putStringArrayListExtra("userIds", new ArrayList<>(Arrays.asList("g2"))));
        assertEquals(Color.WHITE, colour(row(list, 0)));
        assertEquals(green, colour(row(list, 1)));
    }
}
