/*
 * Loads one stored event from the realtime database, fills an edit form with it, and writes the
 * edited fields back to the same node. onStart reads the node once and marks the form loaded. The
 * gallery, place picker and date dialog keep their results in fields of the activity, which later
 * onStart calls put back into the views; a guest-list result triggers a fresh read to show whether
 * the event is private. On submit, a newly picked image is uploaded to storage first, and the node
 * is updated only from the upload's success callback; without a new image the node is updated at
 * once.
 */
package com.weldeza.uponevent;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EditEventActivity extends AppCompatActivity {

    /**
     * Request codes that onActivityResult matches to tell which picker returned.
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
     * Image shown in the button: first the one Picasso loads from the stored URL, then any gallery
     * pick; it is uploaded only when imageName is set.
     */
    private Bitmap imageBitmap;
    /**
     * Set only by a gallery pick; a non-empty name is what makes submit upload a new image.
     */
    private String imageName;
    // Picasso keeps its Target only weakly: held here, so a garbage collection cannot drop the load.
    private Target imageTarget;

    /**
     * Zero means not chosen: submit skips writing a zero timestamp, latitude or longitude, so the
     * stored value remains.
     */
    private long eventTimestamp;
    private double latitude;
    private double longitude;
    /**
     * title and desc hold the loaded text and, after onSaveInstanceState, the typed text, for
     * onStart to restore.
     */
    private String title;
    private String desc;
    private String locationName;

    /**
     * Key of the event node, taken from the launching intent; it also prefixes uploaded image
     * names and is passed on to the guest list.
     */
    private String event_fireBaseKey;

    private DatabaseReference mDatabase;
    private FirebaseAuth mAuth;
    private StorageReference storageReference;

    private ApplicationUtils applicationUtils;

    /**
     * False until the first database read fills the form; afterwards onStart restores from fields
     * instead of reading again.
     */
    private boolean alreadyStarted;
    /**
     * Play services check result from onCreate; locationButtonClicked opens the place picker only
     * when it equals SUCCESS.
     */
    int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_event);

        // These stay zero unless a place is picked, or, for the timestamp, the loaded event or the
        // date dialog sets it.
        latitude = 0.0;
        longitude = 0.0;
        eventTimestamp = 0L;

        editEvent_title_editText = findViewById(R.id.editEvent_title_editText);
        editEvent_description_editText = findViewById(R.id.editEvent_description_editText);
        editEvent_locationSelected_textView = findViewById(R.id.editEvent_locationSelected_textView);
        editEvent_datePicker_editText = findViewById(R.id.editEvent_datePicker_editText);
        editEvent_image_imageButton = findViewById(R.id.editEvent_image_imageButton);
        editEvent_users_textView = findViewById(R.id.editEvent_users_textView);
        editEvent_users_icon = findViewById(R.id.editEvent_users_icon);

        Intent intent = getIntent();
        event_fireBaseKey = intent.getStringExtra("event_fireBaseKey");
        mDatabase = FirebaseDatabase.getInstance().getReference().child("Events").child(event_fireBaseKey);

        alreadyStarted = false;
        storageReference = FirebaseStorage.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();

        applicationUtils = new ApplicationUtils();

        // Only a recoverable error gets the system dialog (request code 100, which
        // onActivityResult does not handle); in every other failing case the form still opens but
        // location picking stays off.
        status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS && GooglePlayServicesUtil.isUserRecoverableError(status)) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 100);
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Returning from a picker calls onStart again; reading the node then would overwrite the
        // edits, so only the first start reads.
        if (!alreadyStarted) {
            ValueEventListener valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Objects are retrieved and set.
                    EventModel event = dataSnapshot.getValue(EventModel.class);

                    title = event.getTitle();
                    editEvent_title_editText.setText(title);

                    desc = event.getDesc();
                    editEvent_description_editText.setText(desc);

                    // No usersInEvent child means a public event; the private look is set only
                    // after a guest-list result.
                    if (!dataSnapshot.hasChild("usersInEvent")) {
                        editEvent_users_textView.setText(getResources().getString(R.string.Public_event));
                        editEvent_users_icon.setBackground(getResources().getDrawable(R.drawable.ic_lock_open_white_35dp));
                    }

                    // Retrieves featured image from URL and sets it to the field.
                    Picasso.with(getApplicationContext()).load(event.getImage()).into(imageTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Keeping the loaded bitmap lets onStart show it again after a picker
                            // returns.
                            imageBitmap = bitmap;
                            editEvent_image_imageButton.setImageBitmap(bitmap);
                            editEvent_image_imageButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        }

                        // On failure the button keeps its layout look and imageBitmap stays null.
                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });

                    locationName = event.getLocationName();
                    editEvent_locationSelected_textView.setText(locationName);

                    // The stored timestamp is in milliseconds and is formatted in the default time
                    // zone; keeping it means submit writes it back unchanged unless a new date is
                    // picked.
                    eventTimestamp = event.getEventTimestamp();
                    SimpleDateFormat sfd = new SimpleDateFormat("dd/MM/yyyy");
                    String dateTimeString = sfd.format(new Date (eventTimestamp));
                    editEvent_datePicker_editText.setText(dateTimeString);

                    // Set only after a successful read; if the read is cancelled, the next onStart
                    // tries again.
                    alreadyStarted = true;

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            // Read once, so that later changes to the event node (the guest list's writes) do not
            // replace what was typed or picked here.
            mDatabase.addListenerForSingleValueEvent(valueEventListener);
        }
        else {
            // title and desc hold what onSaveInstanceState captured when the picker was opened, so
            // typed text survives the round trip.
            editEvent_title_editText.setText(title);
            editEvent_description_editText.setText(desc);
            editEvent_image_imageButton.setImageBitmap(imageBitmap);
            editEvent_image_imageButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            // Shows the bare name here, without the prefix added when a place was picked.
            editEvent_locationSelected_textView.setText(locationName);
            SimpleDateFormat sfd = new SimpleDateFormat("dd/MM/yyyy");
            String dateTimeString = sfd.format(new Date (eventTimestamp));
            // Shown as dd/MM/yyyy, so a day picked as "5 / 3 / y" reappears as "05/03/y" after
            // returning from another screen.
            editEvent_datePicker_editText.setText(dateTimeString);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Copies the typed text into fields, not into the Bundle, so it lasts only while this
        // instance lives; onStart's restore branch puts it back.
        title = editEvent_title_editText.getText().toString();
        desc = editEvent_description_editText.getText().toString();
    }

    /**
     * Any app offering image content can answer; the result comes back as GALLERY_REQUEST.
     */
    public void imageButtonClicked(View view) {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(galleryIntent, GALLERY_REQUEST);
    }

    public void locationButtonClicked(View view) {
        // Does nothing when Play services were unavailable at onCreate; builder errors are only
        // logged.
        if(status == ConnectionResult.SUCCESS) {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            try {
                startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the event key; on an OK result onActivityResult rereads the node to update the public
     * or private label.
     */
    public void usersButtonClicked(View view) {
        Intent editEvent_userListSelectable_intent = new Intent(this, UserListSelectableActivity.class);
        editEvent_userListSelectable_intent.putExtra("event_fireBaseKey", event_fireBaseKey);
        startActivityForResult(editEvent_userListSelectable_intent, SELECT_USERS_REQUEST);
    }


    public void datePickerButtonClicked(View view) {
        DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // month arrives zero-based, so month 2 is shown as 3.
                String selectedDate = day + " / " + (month + 1) + " / " + year;
                editEvent_datePicker_editText.setText(selectedDate);

                try {
                    // Parsed at midnight in the default time zone; for example day 5, month 2
                    // gives "3-5-y 00:00:00".
                    String str_date = (month + 1) + "-" + (day) + "-" + (year) + " 00:00:00";
                    SimpleDateFormat dateTimeFormater = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.getDefault());
                    Date date = dateTimeFormater.parse(str_date);
                    // Dividing then multiplying by 1000 drops any milliseconds while keeping
                    // millisecond units; on a parse error the old timestamp stays.
                    eventTimestamp = date.getTime() / 1000L * 1000;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        };

        // The listener is handed to the fragment, which calls onDateSet with the chosen day.
        DatePickerFragment newFragment = DatePickerFragment.newInstance(ondate);

        newFragment.show(EditEventActivity.this.getFragmentManager(), "datePicker");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch needs RESULT_OK; a cancelled picker leaves every field as it was.
        if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK) {
            // Retrieves the bitmap from the system default gallery picker, and compresses and sets it to the ImageButton.
            this.imageBitmap = applicationUtils.getCompressedBitmap(data.getData(), getApplicationContext());

            // Sets image name to the event's key and the filename of the chosen file, so that
            // another event's pick with the same filename does not overwrite it.
            this.imageName = event_fireBaseKey + "_" + data.getData().getLastPathSegment();

            editEvent_image_imageButton.setImageBitmap(imageBitmap);
            editEvent_image_imageButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }

        else if (requestCode == PLACE_PICKER_REQUEST && resultCode == RESULT_OK) {
            // Retrieves the selected latitude, longitude and name values, and sets them to the TextView.
            Place place = PlacePicker.getPlace(this, data);
            this.latitude = place.getLatLng().latitude;
            this.longitude = place.getLatLng().longitude;
            // The stored name is the bare place name; only the shown text carries the "Ubicació: "
            // prefix.
            this.locationName = place.getName().toString();
            String locationSelected = String.format("Ubicació: %s", place.getName());
            editEvent_locationSelected_textView.setText(locationSelected);
        }

        else if (requestCode == SELECT_USERS_REQUEST && resultCode == RESULT_OK) {
            // Shows whether the event is private or public depending on its selected users.
            mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // The node's usersInEvent child decides the label: present means private,
                    // absent means public.
                    if (dataSnapshot.hasChild("usersInEvent")) {
                        editEvent_users_textView.setText(getResources().getString(R.string.Private_event));
                        editEvent_users_icon.setBackground(getResources().getDrawable(R.drawable.ic_lock_outline_black_35dp));
                    }
                    else {
                        editEvent_users_textView.setText(getResources().getString(R.string.Public_event));
                        editEvent_users_icon.setBackground(getResources().getDrawable(R.drawable.ic_lock_open_white_35dp));
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    public void submitButtonClicked(View view) {
        // Title and description are retrieved from their referred fields and stored to variables, trimming their whitespace.
        final String titleValue = editEvent_title_editText.getText().toString().trim();
        final String descValue = editEvent_description_editText.getText().toString().trim();

        // Both trimmed values must be non-empty; otherwise the button does nothing and shows no
        // message.
        if (!TextUtils.isEmpty(titleValue) && !TextUtils.isEmpty(descValue)) {
            // Only a gallery pick sets imageName, so an image that was not changed is never
            // uploaded again.
            if (!TextUtils.isEmpty(imageName)) {
                // A material design alert dialog is shown while the upload is being executed.
                final MaterialDialog dialog = new MaterialDialog.Builder(view.getContext())
                        .title(getResources().getString(R.string.Uploading_image))
                        .content(getResources().getString(R.string.Please_wait))
                        .progress(true, 100)
                        .show();

                // A reference to the storage bucket is created.
                StorageReference filePath = storageReference.child("EventImage").child(this.imageName);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encoded as JPEG at quality 100 whatever format was picked, while the object
                // name keeps the picked file's last path segment.
                this.imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] data = baos.toByteArray();

                UploadTask uploadTask = filePath.putBytes(data);
                uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Dismisses dialog, gets the image URL, notifies upload is complete, and saves the complete metadata,
                        dialog.dismiss();
                        Uri downloadurl = taskSnapshot.getDownloadUrl();
                        Toast.makeText(EditEventActivity.this, getResources().getString(R.string.Upload_complete), Toast.LENGTH_LONG).show();

                        // Each field is a separate setValue, so the writes are not one atomic
                        // update, and finish does not wait for them.
                        mDatabase.child("title").setValue(titleValue);
                        mDatabase.child("desc").setValue(descValue);
                        mDatabase.child("image").setValue(downloadurl.toString());

                        if (latitude != 0.0) mDatabase.child("latitude").setValue(latitude);

                        if (longitude != 0.0) mDatabase.child("longitude").setValue(longitude);

                        if (!TextUtils.isEmpty(locationName)) mDatabase.child("locationName").setValue(locationName);

                        if (eventTimestamp != 0L) mDatabase.child("eventTimestamp").setValue(eventTimestamp);

                        finish();
                    }
                });
                // A failed upload saves nothing and keeps the form open.
                uploadTask.addOnFailureListener(ApplicationUtils.uploadFailed(this, dialog));
            }
            else {

                // The same writes as after an upload, minus image, so the stored image URL stays
                // as it was.
                mDatabase.child("title").setValue(titleValue);
                mDatabase.child("desc").setValue(descValue);

                if (latitude != 0.0) mDatabase.child("latitude").setValue(latitude);

                if (longitude != 0.0) mDatabase.child("longitude").setValue(longitude);

                if (!TextUtils.isEmpty(locationName)) mDatabase.child("locationName").setValue(locationName);

                if (eventTimestamp != 0L) mDatabase.child("eventTimestamp").setValue(eventTimestamp);

                finish();
            }
        }
    }
}
