/*
 * Lets the user edit one existing event stored in Firebase Realtime Database under Events/<key>,
 * where the key arrives as the intent extra event_fireBaseKey. onStart fills the form once from a
 * single read of that node. The click handlers then collect new values: an image from the gallery,
 * a place from the place picker, a date from a date-picker fragment and users from
 * UserListSelectableActivity. Each result lands in fields, through onActivityResult or a callback.
 * On submit, a non-empty title and description are written, and the other fields are written only
 * when they differ from their defaults. When a new image was picked, it is first uploaded to
 * Firebase Storage and also stored as a Base64 string. The activity finishes once the writes are
 * issued.
 */
package com.weldeza.uponevent;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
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
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.tasks.OnFailureListener;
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

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

public class EditEventActivity extends AppCompatActivity {

    public static final long serialVersionUID = -1614224253053673100L;

    /**
     * Request codes passed to startActivityForResult; they differ so that onActivityResult can
     * tell which screen replied.
     */
    private static final int GALLERY_REQUEST = 2;
    private static final int PLACE_PICKER_REQUEST = 3;
    private static final int SELECT_USERS_REQUEST = 8;

    EditText editEvent_title_editText;
    EditText editEvent_description_editText;
    TextView editEvent_locationSelected_textView;
    ImageButton editEvent_image_imageButton;
    TextView editEvent_users_textView;
    EditText editEvent_datePicker_editText;
    ImageButton editEvent_users_icon;

    private FirebaseAuth mAuth;

    /**
     * False until the first database read has filled the form; after that, onStart refills the
     * views from fields instead of reading again.
     */
    boolean alreadyStarted;

    /**
     * Values shown in the form: loaded from the event in onStart, then replaced by picks (image,
     * location, date) or by onSaveInstanceState (title, description).
     */
    String title;
    String desc;
    Bitmap imageBitmap;
    String locationName;
    long eventTimestamp;

    /**
     * Coordinates from the place picker; 0 means none was picked, and submit skips any coordinate
     * that is exactly 0.
     */
    double latitude;
    double longitude;

    private ApplicationUtils applicationUtils;

    /**
     * Set only after a gallery pick; submit uploads an image only when this is non-empty.
     */
    private String imageName;
    private StorageReference storageReference;
    DatabaseReference mDatabase;

    private String event_fireBaseKey;

    /**
     * Result of the Play services check in onCreate; locationButtonClicked opens the place picker
     * only when it equals SUCCESS.
     */
    public int status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_event);

        this.latitude = 0;
        this.longitude = 0;
        this.eventTimestamp = 0;

        this.editEvent_title_editText = findViewById(R.id.editEvent_title_editText);
        this.editEvent_description_editText = findViewById(R.id.editEvent_description_editText);
        this.editEvent_locationSelected_textView = findViewById(R.id.editEvent_locationSelected_textView);
        this.editEvent_datePicker_editText = findViewById(R.id.editEvent_datePicker_editText);
        this.editEvent_image_imageButton = findViewById(R.id.editEvent_image_imageButton);
        this.editEvent_users_textView = findViewById(R.id.editEvent_users_textView);
        this.editEvent_users_icon = findViewById(R.id.editEvent_users_icon);

        Intent activityIntent = getIntent();
        this.event_fireBaseKey = activityIntent.getStringExtra("event_fireBaseKey");
        // Every read and write in this screen targets this one event node.
        this.mDatabase = FirebaseDatabase.getInstance().getReference().child("Events").child(this.event_fireBaseKey);

        this.alreadyStarted = false;
        this.storageReference = FirebaseStorage.getInstance().getReference();
        this.mAuth = FirebaseAuth.getInstance();

        this.applicationUtils = new ApplicationUtils();

        // Offer to fix Google Play services when they are missing but recoverable
        this.status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                // 100 is the request code the error dialog's resolution reports back under.
                Dialog errorDialog = GooglePlayServicesUtil.
                        getErrorDialog(status, this, 100);
                errorDialog.show();
            }
        }

    }

    @Override
    public void onStart(){
        super.onStart();

        // Read once, so that later changes to the node (the selection screen's writes) do not
        // overwrite what was typed or picked here.
        if (!this.alreadyStarted) {
            // Copies the event into the fields first, then into the views, and only then sets
            // alreadyStarted, so an onStart that runs before this arrives issues another read.
            ValueEventListener eventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Event receivedEvent = dataSnapshot.getValue(Event.class);

                    EditEventActivity.this.title = receivedEvent.getTitle();
                    EditEventActivity.this.desc = receivedEvent.getDesc();
                    // The image is kept in the event as a Base64 string in byteArrayString, the
                    // same field that submit writes.
                    EditEventActivity.this.imageBitmap = applicationUtils.decodeBase64(receivedEvent.getByteArrayString());
                    EditEventActivity.this.locationName = receivedEvent.getLocationName();
                    EditEventActivity.this.eventTimestamp = receivedEvent.getEventTimestamp();

                    EditEventActivity.this.editEvent_title_editText.setText(EditEventActivity.this.title);
                    EditEventActivity.this.editEvent_description_editText.setText(EditEventActivity.this.desc);
                    EditEventActivity.this.editEvent_image_imageButton.setImageBitmap(EditEventActivity.this.imageBitmap);

                    EditEventActivity.this.editEvent_image_imageButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    EditEventActivity.this.editEvent_locationSelected_textView.setText(EditEventActivity.this.locationName);

                    // Formats in the device's default zone; for example, a timestamp of 0 shows as
                    // 01/01/1970 when that zone is UTC.
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sfd = new SimpleDateFormat("dd/MM/yyyy");
                    String dateTimeString = sfd.format(new Date(EditEventActivity.this.eventTimestamp));

                    EditEventActivity.this.editEvent_datePicker_editText.setText(dateTimeString);

                    EditEventActivity.this.alreadyStarted = true;
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d("ERROR", "Data load error");
                }
            };
            this.mDatabase.addListenerForSingleValueEvent(eventListener);

        }else{
            // Later starts restore the form from fields, which keeps unsaved picks and the text
            // captured in onSaveInstanceState.
            this.editEvent_title_editText.setText(this.title);
            this.editEvent_description_editText.setText(this.desc);

            this.editEvent_image_imageButton.setImageBitmap(this.imageBitmap);
            this.editEvent_image_imageButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            this.editEvent_locationSelected_textView.setText(this.locationName);

            @SuppressLint("SimpleDateFormat") SimpleDateFormat sfd = new SimpleDateFormat("dd/MM/yyyy");
            String dateTimeString = sfd.format(new Date(this.eventTimestamp));

            this.editEvent_datePicker_editText.setText(dateTimeString);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Copies the typed text into fields that onStart's second branch writes back into the
        // views; nothing extra is put into the Bundle.
        this.title = this.editEvent_title_editText.getText().toString();
        this.desc = this.editEvent_description_editText.getText().toString();
    }

    public void imageButtonClicked(View v){
        Intent gallery = new Intent();
        gallery.setType("image/*");
        gallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(gallery, GALLERY_REQUEST);
    }

    public void locationButtonClicked(View v){

        // When Play services were not SUCCESS in onCreate, the tap does nothing; builder
        // exceptions are only printed.
        if (this.status==ConnectionResult.SUCCESS){
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            try {
                Intent intent = builder.build(this);
                startActivityForResult(intent, PLACE_PICKER_REQUEST);
            }catch (GooglePlayServicesRepairableException e){
                e.printStackTrace();
            }catch (GooglePlayServicesNotAvailableException e){
                e.printStackTrace();
            }
        }
    }

    public void usersButtonClicked(View v){

        Intent editEvent_userListSelectable_intent = new Intent(this, UserListSelectableActivity.class);
        // The selection screen receives the same key, so it works on this event's node;
        // onActivityResult then reads the node again to show the chosen users.
        editEvent_userListSelectable_intent.putExtra("event_fireBaseKey",this.event_fireBaseKey);
        this.startActivityForResult(editEvent_userListSelectable_intent, SELECT_USERS_REQUEST);

    }

    public void datePickerButtonClicked(View v){

        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                // The stored timestamp is the converter's int plus the value the default zone's
                // getOffset returns for the argument Calendar.ZONE_OFFSET; millisDST stays 0, so
                // no daylight-saving amount is added.
                TimeZone z = TimeZone.getDefault();

                int millisZone = z.getOffset(Calendar.ZONE_OFFSET);
                int millisDST = 0;

                // The picker's month is zero-based, so +1 gives the calendar month: day 5 with
                // month index 2 gives the text 5/3 followed by the year, with no zero padding,
                // unlike the dd/MM/yyyy text that onStart shows.
                String selectedDate = day + "/" + (month + 1) + "/" + year;

                MillisConverter fecha = new MillisConverter(day, month+1, year,0, 0, 0);
                int millis = fecha.getInt();

                EditEventActivity.this.eventTimestamp = millis + millisZone + millisDST;

                EditEventActivity.this.editEvent_datePicker_editText.setText(selectedDate);

            }
        });
        newFragment.show(getFragmentManager(), "datePicker");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs RESULT_OK, so a cancelled picker leaves every field unchanged.
        if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK) {
            // This bitmap replaces the one decoded from the database and is what submit compresses
            // and uploads.
            this.imageBitmap = this.applicationUtils.getCompressedBitmap(data.getData(), this.getApplicationContext());
            // The event's key and the last path segment of the content URI become the object name
            // under EventImage, so that another event's pick with the same name does not overwrite it.
            this.imageName = this.event_fireBaseKey + "_" + data.getData().getLastPathSegment();

            this.editEvent_image_imageButton.setImageBitmap(this.imageBitmap);
            this.editEvent_image_imageButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else if (requestCode == PLACE_PICKER_REQUEST && resultCode == RESULT_OK) {
            com.google.android.gms.location.places.Place place = PlacePicker.getPlace(this,data);
            // These values are only kept here; they reach the database in submitButtonClicked.
            this.latitude = place.getLatLng().latitude;
            this.longitude = place.getLatLng().longitude;
            this.locationName = place.getName().toString();

            // The view shows a prefixed label, while locationName keeps the bare place name that
            // submit saves.
            String selected = String.format(
                    "Ubicació: %s", place.getName());
            this.editEvent_locationSelected_textView.setText(selected);
        }else if(requestCode == SELECT_USERS_REQUEST && resultCode == RESULT_OK){

            // Reads the node once, because the chosen users were written there by the selection
            // screen and are not returned in the intent.
            ValueEventListener eventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    Event receivedEvent = dataSnapshot.getValue(Event.class);
                    HashMap<String, String> event_userSelected = receivedEvent.getEvent_userSelected();

                    // Builds one line per selected user from the map values, so two entries give
                    // "-<first value>\n-<second value>\n"; order follows HashMap iteration, and an
                    // empty map clears the view.
                    String users_text = "";
                    Iterator eventSelectedUserIterator = event_userSelected.entrySet().iterator();
                    while (eventSelectedUserIterator.hasNext()) {
                        HashMap.Entry pair = (HashMap.Entry)eventSelectedUserIterator.next();
                        String email = (String) pair.getValue();
                        users_text = users_text + "-" + email + "\n";
                    }

                    EditEventActivity.this.editEvent_users_textView.setText(users_text);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d("ERROR", "Data load error");
                }
            };
            this.mDatabase.addListenerForSingleValueEvent(eventListener);

        }

    }

    public void submitButtonClicked(View v){

        // The trimmed text is what gets validated and saved; if either one is empty, nothing is
        // written and no message is shown.
        String title_text = this.editEvent_title_editText.getText().toString().trim();
        String desc_text = this.editEvent_description_editText.getText().toString().trim();

        if (!TextUtils.isEmpty(title_text) && !TextUtils.isEmpty(desc_text)) {

            // imageName is non-empty only after a gallery pick in this activity; otherwise there
            // is no upload and the stored image is left as it is.
            if (!TextUtils.isEmpty(this.imageName)) {

                // Indeterminate progress dialog; the success and failure listeners each dismiss
                // it.
                MaterialDialog progressDialog = new MaterialDialog.Builder(v.getContext())
                        .title(getResources().getString(R.string.Uploading_image))
                        .content(getResources().getString(R.string.Please_wait))
                        .progress(true, 100)
                        .show();

                // The object goes to EventImage/<imageName>; the same JPEG bytes are reused for
                // the Base64 field, so the two copies match.
                StorageReference filePath = this.storageReference.child("EventImage").child(this.imageName);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG quality setting.
                this.imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] data = baos.toByteArray();

                UploadTask uploadTask = filePath.putBytes(data);

                uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Each setValue is issued on its own, so the node is updated field by
                        // field rather than in one write.
                        mDatabase.child("title").setValue(title_text);
                        mDatabase.child("desc").setValue(desc_text);
                        // The form reads the image back from this Base64 string.
                        mDatabase.child("byteArrayString").setValue(Base64.encodeToString(data, Base64.DEFAULT));

                        // Fields still at their defaults (0 coordinates, empty name, 0 timestamp)
                        // are skipped, so the stored values stay; a real coordinate of exactly 0
                        // is skipped too.
                        if (latitude != 0) {
                            mDatabase.child("latitude").setValue(EditEventActivity.this.latitude);
                        }//if
                        if (longitude != 0){
                            mDatabase.child("longitude").setValue(EditEventActivity.this.longitude);
                        }//if

                        if (!TextUtils.isEmpty(EditEventActivity.this.locationName)) {
                            mDatabase.child("locationName").setValue(EditEventActivity.this.locationName);
                        }//if

                        if (eventTimestamp != 0) {
                            mDatabase.child("eventTimestamp").setValue(eventTimestamp);
                        }//if

                        progressDialog.dismiss();

                        // finish runs right after the writes are issued, without waiting for them
                        // to complete.
                        EditEventActivity.this.finish();
                    }
                });
                // A failed upload saves nothing and keeps the form open.
                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        progressDialog.dismiss();
                        Toast.makeText(EditEventActivity.this, getResources().getString(R.string.Upload_failed), Toast.LENGTH_LONG).show();
                    }
                });

            }else{
                // Same writes as the upload path, minus byteArrayString, so the stored image is
                // untouched.
                mDatabase.child("title").setValue(title_text);
                mDatabase.child("desc").setValue(desc_text);

                if (EditEventActivity.this.latitude!=0) {
                    mDatabase.child("latitude").setValue(EditEventActivity.this.latitude);
                }//if
                if (EditEventActivity.this.longitude!=0) {
                    mDatabase.child("longitude").setValue(EditEventActivity.this.longitude);
                }//if

                if (!TextUtils.isEmpty(EditEventActivity.this.locationName)) {
                    mDatabase.child("locationName").setValue(EditEventActivity.this.locationName);
                }//if

                if (eventTimestamp != 0) {
                    mDatabase.child("eventTimestamp").setValue(eventTimestamp);
                }//if

                // As in the upload path, the activity closes without waiting for the database
                // writes to finish.
                EditEventActivity.this.finish();
            }

        }//if

    }

}
