/*
 * Collects a new event on one form and writes it as a new child of Events. Each picker returns
 * through onActivityResult, which stores its result in fields: a compressed bitmap and a unique
 * file name for the image, the coordinates and name of the place, and the invited uids. The date
 * listener sets eventTimestamp directly. submitButtonClicked builds a map from those fields; when
 * an image was picked it uploads the image to Storage first and writes the event only on success,
 * adding the download URL. Without an image the event is written at once, and in both cases the
 * activity then finishes.
 */
package com.weldeza.uponevent;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Creates an event with the form of EditEventActivity, starting empty. The invited users are
 * kept in userIds until Submit writes them as usersInEvent.
 */
public class NewEventActivity extends AppCompatActivity {

    /**
     * Request codes tell the results apart in onActivityResult, so they must stay distinct.
     */
    private static final int GALLERY_REQUEST = 2;
    private static final int PLACE_PICKER_REQUEST = 3;
    private static final int SELECT_USERS_REQUEST = 8;

    private EditText editEvent_title_editText;
    private EditText editEvent_description_editText;
    private TextView editEvent_locationSelected_textView;
    private EditText editEvent_datePicker_editText;
    private ImageButton editEvent_image_imageButton;
    private TextView editEvent_users_textView;
    private ImageButton editEvent_users_icon;

    /**
     * imageBitmap and imageName are set together when an image is picked; submit checks imageName
     * to decide whether to upload imageBitmap.
     */
    private Bitmap imageBitmap;
    private String imageName;

    // Zero and null mean "not chosen".
    private long eventTimestamp = 0L;
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String locationName;
    /**
     * Only ever replaced as a whole by the selection screen's result, never added to here.
     */
    private ArrayList<String> userIds = new ArrayList<>();

    private DatabaseReference mDatabase;
    private FirebaseAuth mAuth;
    private StorageReference storageReference;

    private ApplicationUtils applicationUtils;
    int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_event);

        editEvent_title_editText = findViewById(R.id.editEvent_title_editText);
        editEvent_description_editText = findViewById(R.id.editEvent_description_editText);
        editEvent_locationSelected_textView = findViewById(R.id.editEvent_locationSelected_textView);
        editEvent_datePicker_editText = findViewById(R.id.editEvent_datePicker_editText);
        editEvent_image_imageButton = findViewById(R.id.editEvent_image_imageButton);
        editEvent_users_textView = findViewById(R.id.editEvent_users_textView);
        editEvent_users_icon = findViewById(R.id.editEvent_users_icon);

        mDatabase = FirebaseDatabase.getInstance().getReference().child("Events");
        storageReference = FirebaseStorage.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();
        applicationUtils = new ApplicationUtils();

        // A new event has no invited users yet, so it starts public.
        showUsersPrivacy();

        // The place picker opens only when Play services report SUCCESS.
        status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // A non-recoverable error shows no dialog, and the place button then does nothing.
        if (status != ConnectionResult.SUCCESS && GooglePlayServicesUtil.isUserRecoverableError(status)) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 100);
            dialog.show();
        }
    }

    public void imageButtonClicked(View view) {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(galleryIntent, GALLERY_REQUEST);
    }

    public void locationButtonClicked(View view) {
        if (status == ConnectionResult.SUCCESS) {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            // build() throws if Play services is missing or needs an update; those cases are only
            // logged and no picker opens.
            try {
                startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        }
    }

    public void usersButtonClicked(View view) {
        // No event key: the selection travels in "userIds", in and out.
        Intent newEvent_userListSelectable_intent = new Intent(this, UserListSelectableActivity.class);
        newEvent_userListSelectable_intent.putStringArrayListExtra("userIds", userIds);
        startActivityForResult(newEvent_userListSelectable_intent, SELECT_USERS_REQUEST);
    }

    public void datePickerButtonClicked(View view) {
        DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months start at 0.
                String selectedDate = day + " / " + (month + 1) + " / " + year;
                // The display text is day first, while the parsed string below is month first.
                editEvent_datePicker_editText.setText(selectedDate);

                try {
                    // Local midnight of the chosen day in the default time zone.
                    String str_date = (month + 1) + "-" + day + "-" + year + " 00:00:00";
                    SimpleDateFormat dateTimeFormater = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.getDefault());
                    Date date = dateTimeFormater.parse(str_date);
                    // getTime gives the epoch ms of that local midnight. On a parse failure the
                    // earlier value stays, which is 0 if no date was picked before.
                    eventTimestamp = date.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        };

        // The listener is passed in through newInstance, and show() adds the fragment under the
        // "datePicker" tag.
        DatePickerFragment newFragment = DatePickerFragment.newInstance(ondate);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, where resultCode is not RESULT_OK, leaves the earlier choice in place;
        // this holds for all three pickers.
        if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK) {
            // Compresses the picked image and shows it on the button.
            imageBitmap = applicationUtils.getCompressedBitmap(data.getData(), getApplicationContext());
            // A random prefix, so that another event's pick with the same filename does not overwrite it.
            imageName = UUID.randomUUID() + "_" + data.getData().getLastPathSegment();

            editEvent_image_imageButton.setImageBitmap(imageBitmap);
            // Clears the button's background so that only the picked image shows.
            editEvent_image_imageButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }

        else if (requestCode == PLACE_PICKER_REQUEST && resultCode == RESULT_OK) {
            // getPlace reads the chosen place out of the result intent.
            Place place = PlacePicker.getPlace(this, data);
            latitude = place.getLatLng().latitude;
            longitude = place.getLatLng().longitude;
            locationName = place.getName().toString();
            // Only the view gets the "Ubicació:" prefix; locationName keeps the bare name.
            String locationSelected = String.format("Ubicació: %s", place.getName());
            editEvent_locationSelected_textView.setText(locationSelected);
        }

        else if (requestCode == SELECT_USERS_REQUEST && resultCode == RESULT_OK) {
            // The whole list is replaced, so deselected users drop out.
            userIds = data.getStringArrayListExtra("userIds");
            showUsersPrivacy();
        }
    }

    // An event with chosen users is private, one without them public.
    private void showUsersPrivacy() {
        // Uses the two views found in onCreate, which is why onCreate calls it only after
        // findViewById.
        if (!userIds.isEmpty()) {
            editEvent_users_textView.setText(getResources().getString(R.string.Private_event));
            editEvent_users_icon.setBackground(getResources().getDrawable(R.drawable.ic_lock_outline_black_35dp));
        } else {
            editEvent_users_textView.setText(getResources().getString(R.string.Public_event));
            editEvent_users_icon.setBackground(getResources().getDrawable(R.drawable.ic_lock_open_white_35dp));
        }
    }

    public void submitButtonClicked(View view) {
        // Read at tap time; every other value comes from fields the pickers set.
        final String titleValue = editEvent_title_editText.getText().toString().trim();
        final String descValue = editEvent_description_editText.getText().toString().trim();

        // A blank title or description saves nothing.
        if (!TextUtils.isEmpty(titleValue) && !TextUtils.isEmpty(descValue)) {
            final Map<String, Object> newEvent = new HashMap<>();
            newEvent.put("userId", mAuth.getCurrentUser().getUid());
            newEvent.put("title", titleValue);
            newEvent.put("desc", descValue);
            // Written even when no place was picked, as 0.0 each.
            newEvent.put("latitude", latitude);
            newEvent.put("longitude", longitude);
            // Left out when no place was picked, so the node gets no locationName child.
            if (!TextUtils.isEmpty(locationName)) newEvent.put("locationName", locationName);
            // 0 when no date was picked.
            newEvent.put("eventTimestamp", eventTimestamp);
            // Without invited users, usersInEvent stays absent and the event is public.
            if (!userIds.isEmpty()) {
                Map<String, Object> usersInEvent = new HashMap<>();
                for (String userId : userIds) {
                    // Stored as a uid-to-true map, so a uid appears only once even if the list
                    // repeats it.
                    usersInEvent.put(userId, true);
                }
                newEvent.put("usersInEvent", usersInEvent);
            }

            // Only a successful gallery pick sets imageName, so it marks that an image was chosen.
            if (!TextUtils.isEmpty(imageName)) {
                // The progress dialog stays up while the image uploads.
                final MaterialDialog dialog = new MaterialDialog.Builder(view.getContext())
                        .title(getResources().getString(R.string.Uploading_image))
                        .content(getResources().getString(R.string.Please_wait))
                        .progress(true, 100)
                        .show();

                // Stored under EventImage/ with the UUID-prefixed name.
                StorageReference filePath = storageReference.child("EventImage").child(imageName);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100: the size reduction comes from sampling at pick time, not from JPEG
                // compression.
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // The whole JPEG is held in memory and sent in one putBytes call.
                byte[] data = baos.toByteArray();

                // The event is written only once the image is stored, with its URL.
                UploadTask uploadTask = filePath.putBytes(data);
                uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        dialog.dismiss();
                        Toast.makeText(NewEventActivity.this, getResources().getString(R.string.Upload_complete), Toast.LENGTH_LONG).show();

                        // The stored file's download URL becomes the event's image string, which
                        // the viewing screens hand to Picasso.
                        newEvent.put("image", taskSnapshot.getDownloadUrl().toString());
                        // push() gives the event a new unique key under Events.
                        mDatabase.push().setValue(newEvent);
                        // The activity finishes without waiting for setValue to complete.
                        finish();
                    }
                });
                // A failed upload saves nothing and keeps the form open.
                uploadTask.addOnFailureListener(ApplicationUtils.uploadFailed(this, dialog));
            } else {
                // With no image, the event node has no image child.
                mDatabase.push().setValue(newEvent);
                finish();
            }
        }
    }
}
