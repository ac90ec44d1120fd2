/*
 * Lets the signed-in user edit their profile record under Users/<uid> in the Firebase Realtime
 * Database, with an optional square profile picture stored in Firebase Storage. onCreate binds the
 * views and builds both references from the current user's uid. onStart reads the record once to
 * fill the form. Picking a picture runs through the gallery, then the crop screen, then a
 * compressed bitmap held in imageBitmap and imageName. The date picker sets birthdayTimestamp, and
 * doneButtonClicked writes the fields back, uploading any new picture first and saving its
 * download URL last before closing.
 */
package com.weldeza.uponevent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class EditUserActivity extends AppCompatActivity {

    private ApplicationUtils applicationUtils;


    ImageButton editUser_image_imageButton;
    /**
     * Set together after a successful crop; a non-empty imageName is what makes doneButtonClicked
     * upload, and it becomes the object name under profile_image.
     */
    Bitmap imageBitmap;
    private String imageName;

    EditText editUser_userName_EditText;
    String userName;

    EditText editUser_name_EditText;
    String name;

    EditText editUser_surname_EditText;
    String surname;

    EditText editUser_location_EditText;
    String location;

    EditText editUser_state_EditText;
    String state;

    EditText editUser_birthday_editText;
    /**
     * Epoch milliseconds. It is 0 until the record loads or a date is picked, and it is written
     * back on every save either way.
     */
    long birthdayTimestamp;

    /**
     * Tells the gallery result apart from the crop library's own request code in onActivityResult.
     */
    private static final int GALLERY_RQ = 1;

    FirebaseAuth mAuth;
    DatabaseReference mDatabaseUser;
    private StorageReference mStorageref;

    /**
     * Becomes true once the form is filled, so onStart running again after the gallery or crop
     * screen returns does not reload stored values over the user's edits.
     */
    boolean alreadyStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);

        // Views
        editUser_image_imageButton = findViewById(R.id.editUser_image_imageButton);
        editUser_userName_EditText = findViewById(R.id.editUser_userName_EditText);
        editUser_name_EditText = findViewById(R.id.editUser_name_EditText);
        editUser_surname_EditText = findViewById(R.id.editUser_surname_EditText);
        editUser_location_EditText = findViewById(R.id.editUser_location_EditText);
        editUser_state_EditText = findViewById(R.id.editUser_state_EditText);
        editUser_birthday_editText = findViewById(R.id.editUser_birthday_editText);

        //initialize
        birthdayTimestamp = 0;
        mAuth = FirebaseAuth.getInstance();
        // getCurrentUser() is dereferenced directly, so this screen requires a signed-in user.
        String user_id = mAuth.getCurrentUser().getUid();
        mDatabaseUser = FirebaseDatabase.getInstance().getReference().child("Users").child(user_id);
        // Every profile picture shares this one folder, named by the cropped file's last path
        // segment.
        mStorageref = FirebaseStorage.getInstance().getReference().child("profile_image");

        applicationUtils = new ApplicationUtils();

        alreadyStarted = false;

    }

    @Override
    protected void onStart() {
        super.onStart();


        //Restore state members from database, read once
        mDatabaseUser.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Fill the form only once so later updates don't overwrite the user's edits
                if (!alreadyStarted) {
                    User user = dataSnapshot.getValue(User.class);
                    // The picture loads only when a URL is stored, but the scale type and full
                    // alpha are applied in either case.
                    if (user.getProfileImage() != null)
                    applicationUtils.loadUserBitmapFromUrl(getApplicationContext(), user.getProfileImage(),editUser_image_imageButton);
                    editUser_image_imageButton.setScaleType(ImageButton.ScaleType.CENTER_CROP);
                    editUser_image_imageButton.setImageAlpha(255);
                    editUser_userName_EditText.setText(user.getUsername());
                    editUser_name_EditText.setText(user.getName());
                    editUser_surname_EditText.setText(user.getSurname());
                    editUser_location_EditText.setText(user.getLocation());
                    editUser_state_EditText.setText(user.getStatus());
                    birthdayTimestamp = user.getBirthday();
                    // The birthday is set as a hint rather than text, formatted in the default
                    // locale; a stored 0 shows the epoch's date in the device time zone.
                    editUser_birthday_editText.setHint(DateFormat.getDateInstance().format(new Date(birthdayTimestamp)));
                    alreadyStarted = true;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Copies the current field text into the member strings; outState gets no extra entries
        // here.
        userName = editUser_userName_EditText.getText().toString();
        name = editUser_name_EditText.getText().toString();
        surname = editUser_surname_EditText.getText().toString();
        location = editUser_location_EditText.getText().toString();
        state = editUser_state_EditText.getText().toString();

    }

    public void profileImageButtonClicked(View view) {

        Intent gallery_intent = new Intent();
        gallery_intent.setAction(Intent.ACTION_GET_CONTENT);
        gallery_intent.setType("image/*");
        startActivityForResult(gallery_intent, GALLERY_RQ);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The two request codes are checked independently: the gallery result starts the crop
        // screen, and the crop result arrives in a later callback under CropImage's code.
        if (requestCode == GALLERY_RQ && resultCode == RESULT_OK) {

            Uri imageUri = data.getData();

            // A 1:1 ratio yields a square picture, which matches the button's CENTER_CROP display.
            CropImage.activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(1, 1)
                    .start(EditUserActivity.this);

        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {

                // The bitmap is the one uploaded later; the crop URI's last segment is kept as the
                // storage name.
                imageBitmap = applicationUtils.getCompressedBitmap(result.getUri(), getApplicationContext());
                imageName = result.getUri().getLastPathSegment();
                editUser_image_imageButton.setImageBitmap(imageBitmap);
                editUser_image_imageButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // Only the crop error code shows a toast; a cancelled crop falls through without
                // changing anything.
                Toast.makeText(this, result.getError().getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void datePickerButtonClicked(View view) {


        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerFragment.AsyncResponse() {
            @Override
            public void processFinish(int year, int month, int day) {
                // The incoming month is treated as 1-based while Calendar.set takes 0-based
                // months, so 3 becomes 2, which is Calendar.MARCH.
                month -= 1;
                Calendar cal = Calendar.getInstance();
                // clear() zeroes the time fields first, so the stored value is local midnight of
                // the chosen day rather than the current time of day.
                cal.clear();
                cal.set(year, month, day);
                birthdayTimestamp = cal.getTimeInMillis();
                editUser_birthday_editText.setText(DateFormat.getDateInstance().format(new Date(birthdayTimestamp)));
            }
        });

        newFragment.show(getFragmentManager(), "datePicker");

    }

    public void doneButtonClicked(View view) {


        // Only the username is trimmed; an all-space username counts as empty, and then nothing is
        // saved and the screen stays open without a message.
        String username = editUser_userName_EditText.getText().toString().trim();
        String name = editUser_name_EditText.getText().toString();
        String surname = editUser_surname_EditText.getText().toString();
        String location = editUser_location_EditText.getText().toString();
        String state = editUser_state_EditText.getText().toString();



        if (!TextUtils.isEmpty(username)) {

            // Takes the upload path only when a crop produced a file name during this visit.
            if(!TextUtils.isEmpty(imageName)) {


                // The dialog shows indeterminate progress and is dismissed on both upload success
                // and failure.
                MaterialDialog dialog = new MaterialDialog.Builder(view.getContext())
                        .title(getResources().getString(R.string.Uploading_image))
                        .content(getResources().getString(R.string.Please_wait))
                        .progress(true, 100)
                        .show();


                StorageReference filepath = mStorageref.child(imageName);


                //Compress image
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encodes the held bitmap as JPEG at quality 100 into memory for putBytes.
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] data = baos.toByteArray();


                filepath.putBytes(data).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                        // The profile fields are written only after the upload succeeds, so the
                        // stored record never points at a missing picture.
                        String downloadUri = taskSnapshot.getDownloadUrl().toString();
                        // These writes are not awaited; only completion of the profileImage write
                        // dismisses the dialog and finishes the activity.
                        mDatabaseUser.child("username").setValue(username);
                        mDatabaseUser.child("name").setValue(name);
                        mDatabaseUser.child("surname").setValue(surname);
                        mDatabaseUser.child("birthday").setValue(birthdayTimestamp);
                        mDatabaseUser.child("location").setValue(location);
                        mDatabaseUser.child("state").setValue(state);
                        mDatabaseUser.child("profileImage").setValue(downloadUri).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    // A failed upload saves nothing and keeps the form open.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        dialog.dismiss();
                        Toast.makeText(EditUserActivity.this, getResources().getString(R.string.Upload_failed), Toast.LENGTH_LONG).show();
                    }
                });

            } else {
                // Without a new picture the same six fields are written, profileImage is left as
                // stored, and the screen closes at once without waiting for the writes.
                mDatabaseUser.child("username").setValue(username);
                mDatabaseUser.child("name").setValue(name);
                mDatabaseUser.child("surname").setValue(surname);
                mDatabaseUser.child("birthday").setValue(birthdayTimestamp);
                mDatabaseUser.child("location").setValue(location);
                mDatabaseUser.child("state").setValue(state);
                finish();
            }
        }
    }
}
