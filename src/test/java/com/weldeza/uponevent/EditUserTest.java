/*
 * Tests EditUserActivity for the signed-in user ME. The form loads Users/me, and Done saves
 * trimmed fields. A picked picture goes through a 1:1 crop, is uploaded into the storage folder,
 * and becomes both the record's image and the account's photo URL. A rotation must keep edits, and
 * a failed upload must leave the stored record unchanged.
 */
package com.weldeza.uponevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class EditUserTest extends AppTest {

    @Test
    public void editProfile() throws Exception {
        // GregorianCalendar uses the default time zone, so this is local midnight of 7 March 1990
        // (month 2 is March).
        long birthday = new GregorianCalendar(1990, 2, 7).getTimeInMillis();
        seed("Users/me", map("username", "ann", "name", "Ann", "surname", "Lee", "location", "Vic",
                "state", "Catalonia", "birthday", birthday, "image", Uri.fromFile(png(30, 20)).toString()));
        final EditUserActivity a = start(EditUserActivity.class);
        // Picasso holds its target weakly: collect while waiting.
        waitFor(() -> {
            System.gc();
            // The seeded image is loaded from its file URI off the main thread, and the check
            // passes once the 30-pixel-wide bitmap is on the button.
            return bitmap(a).getWidth() == 30;
        });
        assertEquals("ann", text(a, R.id.editUser_userName_EditText));
        assertEquals("Ann", text(a, R.id.editUser_name_EditText));
        assertEquals("Lee", text(a, R.id.editUser_surname_EditText));
        assertEquals("Vic", text(a, R.id.editUser_location_EditText));
        assertEquals("Catalonia", text(a, R.id.editUser_state_EditText));
        assertEquals("07/03/1990", text(a, R.id.editUser_birthday_editText));

        ((TextView) a.findViewById(R.id.editUser_userName_EditText)).setText("  ");
        ((TextView) a.findViewById(R.id.editUser_name_EditText)).setText("Anna");
        // A blank username blocks the whole save: the name typed alongside it is not written
        // either, and the form stays open.
        click(a, "Done");
        assertEquals("Ann", value("Users/me/name"));
        assertFalse(a.isFinishing());

        ((TextView) a.findViewById(R.id.editUser_userName_EditText)).setText(" anna ");
        // With a valid username the save goes through, trimmed, and the stored birthday is written
        // back unchanged.
        click(a, "Done");
        assertEquals("anna", value("Users/me/username"));
        assertEquals("Anna", value("Users/me/name"));
        assertEquals(birthday, value("Users/me/birthday"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void profilePicture() throws Exception {
        seed("Users/me", map("username", "ann", "image", "default"));
        final EditUserActivity a = start(EditUserActivity.class);
        a.findViewById(R.id.editUser_image_imageButton).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(300, 200))));

        // The gallery pick is not used directly; it is passed on to CropImageActivity with a 1:1
        // aspect ratio.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(1, crop.getIntExtra("CROP_IMAGE_EXTRA_ASPECT_X", 0));
        assertEquals(1, crop.getIntExtra("CROP_IMAGE_EXTRA_ASPECT_Y", 0));
        // The cropper is created with that intent, and its result is handed back unchanged, as a
        // confirmed crop would be.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(CropImageActivity.class, crop).create().get());
        shadowOf(a).receiveResult(crop, cropper.getResultCode(), cropper.getResultIntent());
        // Cropping 300 by 200 to 1:1 keeps the shorter side, giving 200 by 200.
        assertEquals(200, bitmap(a).getWidth());
        assertEquals(200, bitmap(a).getHeight());

        click(a, "Done");
        waitFor(a::isFinishing);
        // Exactly one file is uploaded into profile_image, and its URI is both stored in
        // Users/me/image and set as the account's photo URL.
        File[] stored = new File(folder.getRoot(), "profile_image").listFiles();
        assertEquals(1, stored.length);
        String url = Uri.fromFile(stored[0]).toString();
        assertEquals(url, value("Users/me/image"));
        assertEquals(url, FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl().toString());
        // After saving, the form opens ViewUserActivity for the user's own key.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewUserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ME, next.getStringExtra("user_fireBaseKey"));
    }

    @Test
    public void rotationKeepsEditsAndAFailedUploadKeepsTheForm() throws Exception {
        seed("Users/me", map("username", "ann", "image", "default"));
        // controller() instead of start(), so the same activity can be rotated. The picked 30 by
        // 30 image goes through the same crop.
        ActivityController<EditUserActivity> c = controller(EditUserActivity.class);
        EditUserActivity a = c.get();
        a.findViewById(R.id.editUser_image_imageButton).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(30, 30))));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(CropImageActivity.class, crop).create().get());
        shadowOf(a).receiveResult(crop, cropper.getResultCode(), cropper.getResultIntent());
        ((TextView) a.findViewById(R.id.editUser_userName_EditText)).setText("anna");
        rotate(c);
        a = c.get();
        assertEquals("anna", text(a, R.id.editUser_userName_EditText));
        assertEquals(30, bitmap(a).getWidth());

        failUploads();
        click(a, "Done");
        EditEventTest.assertUploadFailed(a);
        // After the failure the record still holds the old username and the "default" image.
        assertEquals("ann", value("Users/me/username"));
        assertEquals("default", value("Users/me/image"));
    }

    @Test
    public void birthday() {
        // The default zone is swapped for this test and restored in finally, so later tests keep
        // theirs.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));  // local midnight is not UTC's
        try {
            pickBirthday();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void pickBirthday() {
        seed("Users/me", map("username", "ann", "image", "default"));
        EditUserActivity a = start(EditUserActivity.class);
        a.findViewById(R.id.editUser_birthday_editText).performClick();
        idle();
        DialogFragment picker = (DialogFragment) a.getFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(1990, 2, 7);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A picked date shows as day / month / year, with a one-based month and no padding. The
        // stored value must be local midnight of that day in the swapped zone, not UTC midnight.
        assertEquals("7 / 3 / 1990", text(a, R.id.editUser_birthday_editText));
        click(a, "Done");
        assertEquals(new GregorianCalendar(1990, 2, 7).getTimeInMillis(), value("Users/me/birthday"));
    }

    @Test
    public void defaultImageAndUnsetBirthday() {
        seed("Users/me", map("username", "ann", "image", "default", "birthday", 0L));
        EditUserActivity a = start(EditUserActivity.class);
        ImageButton image = a.findViewById(R.id.editUser_image_imageButton);
        // An image of "default" loads nothing, so the button's background is the imagePlaceholder
        // colour; a birthday of 0 leaves the field empty.
        assertEquals(a.getResources().getColor(R.color.imagePlaceholder), ((ColorDrawable) image.getBackground()).getColor());
        assertEquals("", text(a, R.id.editUser_birthday_editText));
    }

    private static Bitmap bitmap(Activity a) {
        // Reads the bitmap the image button currently shows; any other kind of drawable fails the
        // cast.
        return ((BitmapDrawable) ((ImageButton) a.findViewById(R.id.editUser_image_imageButton)).getDrawable()).getBitmap();
    }
}
