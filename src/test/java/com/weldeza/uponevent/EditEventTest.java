/*
 * Tests EditEventActivity on event e1, owned by ME. edit() seeds the event and opens the form. The
 * static helpers pick an image, a place or a date the way a user does: they take the request the
 * screen started and feed a result back through Robolectric. The tests check what the form loads,
 * what Submit writes under Events/e1, and when the form closes. EditUserTest reuses
 * assertUploadFailed.
 */
package com.weldeza.uponevent;

import static com.weldeza.uponevent.ViewEventInfoTest.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.GregorianCalendar;

public class EditEventTest extends AppTest {

    /** Event e1 of mine, opened as its Edit menu item opens it. */
    static EditEventActivity edit() {
        // The stored DAY timestamp shows as "07/03/2030" in the loaded form.
        seed("Events/e1", map("userId", ME, "title", "Party", "desc", "Fun", "latitude", 41.5, "longitude", 2.25,
                "locationName", "Sants", "eventTimestamp", DAY));
        return start(EditEventActivity.class, "event_fireBaseKey", "e1");
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void pickImage(Activity a, File png) {
        a.findViewById(R.id.editEvent_image_imageButton).performClick();
        // The gallery request started by the click is taken back and answered with RESULT_OK and a
        // file URI as its data.
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /** The upload failed: the form stays open, its progress dialog closed, and says so. */
    static void assertUploadFailed(Activity a) {
        assertFalse(a.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Upload failed", ShadowToast.getTextOfLatestToast());
    }

    static void pickPlace(Activity a, double latitude, double longitude, String name) {
        click(a, "Choose a place");
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // The answer carries latitude, longitude and name as extras, the form's way of receiving a
        // picked place.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("latitude", latitude).putExtra("longitude", longitude).putExtra("name", name));
    }

    static void pickDate(Activity a, int year, int month, int day) {
        a.findViewById(R.id.editEvent_datePicker_editText).performClick();
        idle();
        // The date field opens a framework DialogFragment tagged "datePicker", and the test drives
        // its dialog directly.
        DialogFragment picker = (DialogFragment) a.getFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(year, month, day);
        // Months are zero-based here (0 is January), and only the positive button applies the
        // date. The two idle() calls let the fragment show and then deliver its result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void editEvent() {
        EditEventActivity a = edit();
        assertEquals("Party", text(a, R.id.editEvent_title_editText));
        assertEquals("Fun", text(a, R.id.editEvent_description_editText));
        assertEquals("Sants", text(a, R.id.editEvent_locationSelected_textView));
        assertEquals("07/03/2030", text(a, R.id.editEvent_datePicker_editText));

        // A title of only spaces is rejected: nothing is written and the form stays open.
        type(a, R.id.editEvent_title_editText, "  ");
        click(a, "Submit");
        assertEquals("Party", value("Events/e1/title"));
        assertFalse(a.isFinishing());

        // Surrounding spaces are trimmed on save, so " Bash " is stored as "Bash" and "Loud  " as
        // "Loud".
        type(a, R.id.editEvent_title_editText, " Bash ");
        type(a, R.id.editEvent_description_editText, "Loud  ");
        click(a, "Submit");
        assertEquals("Bash", value("Events/e1/title"));
        assertEquals("Loud", value("Events/e1/desc"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void eventImage() throws Exception {
        EditEventActivity a = edit();
        File png = png(40, 30);
        a.findViewById(R.id.editEvent_image_imageButton).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        // The image button asks for content with ACTION_GET_CONTENT, and the picked 40 by 30 PNG
        // is then shown at its full width on the button.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ImageButton image = a.findViewById(R.id.editEvent_image_imageButton);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        click(a, "Submit");
        // The form closes asynchronously here, so waitFor keeps the Looper running until it does.
        waitFor(a::isFinishing);
        // Named after the event too, so that another event's pick of the same file name keeps its own.
        File stored = new File(folder.getRoot(), "EventImage/e1_" + png.getName());
        assertTrue(stored.length() > 0);
        // The event's image field holds the stored file's URI, and the progress dialog was a
        // MaterialDialog that has since been closed.
        assertEquals(Uri.fromFile(stored).toString(), value("Events/e1/image"));
        assertEquals("Upload complete", ShadowToast.getTextOfLatestToast());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof MaterialDialog);
        assertFalse(progress.isShowing());
    }

    @Test
    public void rotationKeepsEditsAndAFailedUploadKeepsTheForm() throws Exception {
        // edit() only seeds here and its own activity goes unused; a controller opens the same
        // event so that it can be rotated.
        edit();
        ActivityController<EditEventActivity> c = controller(EditEventActivity.class, "event_fireBaseKey", "e1");
        type(c.get(), R.id.editEvent_title_editText, "Bash");
        pickImage(c.get(), png(40, 30));
        rotate(c);
        EditEventActivity a = c.get();
        assertEquals("Bash", text(a, R.id.editEvent_title_editText));
        ImageButton image = a.findViewById(R.id.editEvent_image_imageButton);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        failUploads();
        click(a, "Submit");
        assertUploadFailed(a);
        // With uploads failing, nothing of the submit reaches the database: neither the typed
        // title nor an image key.
        assertEquals("Party", value("Events/e1/title"));
        assertNull(value("Events/e1/image"));
    }

    @Test
    public void eventPlace() {
        EditEventActivity a = edit();
        pickPlace(a, 40.25, -3.5, "Sol");
        // After a pick the label carries the "Ubicació: " prefix, while a loaded form shows the
        // stored name alone.
        assertEquals("Ubicació: Sol", text(a, R.id.editEvent_locationSelected_textView));
        click(a, "Submit");
        assertEquals(40.25, value("Events/e1/latitude"));
        assertEquals(-3.5, value("Events/e1/longitude"));
        assertEquals("Sol", value("Events/e1/locationName"));
    }

    @Test
    public void eventDate() {
        EditEventActivity a = edit();
        pickDate(a, 2031, 0, 15);
        // A picked date shows as day / month / year, with a one-based month and no zero padding,
        // unlike the dd/MM/yyyy of a loaded date. The stored timestamp is local midnight of that
        // day.
        assertEquals("15 / 1 / 2031", text(a, R.id.editEvent_datePicker_editText));
        click(a, "Submit");
        assertEquals(new GregorianCalendar(2031, 0, 15).getTimeInMillis(), value("Events/e1/eventTimestamp"));
    }

    @Test
    public void savedEventKeepsStoredPlaceAndDateWhenNonePicked() {
        EditEventActivity a = edit();
        type(a, R.id.editEvent_title_editText, "Bash");
        click(a, "Submit");
        // The whole record must equal exactly these keys, so nothing is added when no image, place
        // or date was picked. Map.equals ignores key order.
        assertEquals(map("desc", "Fun", "eventTimestamp", DAY, "latitude", 41.5, "locationName", "Sants",
                "longitude", 2.25, "title", "Bash", "userId", ME), value("Events/e1"));
    }

    @Test
    public void picksAndTypingSurviveAChangeToTheEvent() {
        EditEventActivity a = edit();
        type(a, R.id.editEvent_title_editText, "Bash");
        pickPlace(a, 40.25, -3.5, "Sol");
        pickDate(a, 2031, 0, 15);
        // What the guest list writes while the form waits for it.
        seed("Events/e1/usersInEvent/g1", true);
        // The seed fires the form's database listener again, and the submit must still carry the
        // typed title and the picked place and date, not the stored values reloaded.
        click(a, "Submit");
        assertEquals("Bash", value("Events/e1/title"));
        assertEquals("Sol", value("Events/e1/locationName"));
        assertEquals(40.25, value("Events/e1/latitude"));
        assertEquals(new GregorianCalendar(2031, 0, 15).getTimeInMillis(), value("Events/e1/eventTimestamp"));
    }
}
