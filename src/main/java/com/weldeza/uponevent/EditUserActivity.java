package com.weldeza.uponevent;

import android.app.DatePickerDialog;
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
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Edits the signed-in user's profile under Users/<uid>. Fields are filled from the database once,
 * the picked image is cropped to a square, and on Done the image is uploaded first and the fields
 * written after.
 */
public class EditUserActivity extends AppCompatActivity {

    // User information elements
    private ImageButton editUser_image_imageButton;
    private EditText editUser_userName_EditText;
    private EditText editUser_name_EditText;
    private EditText editUser_surname_EditText;
    private EditText editUser_location_EditText;
    private EditText editUser_state_EditText;
    private EditText editUser_birthday_editText;
    private Bitmap imageBitmap;
    private String imageName;
    // Picasso keeps its Target only weakly: held here, so a garbage collection cannot drop the load.
    private com.squareup.picasso.Target imageTarget;

    // User's birthday
    private long birthdayTimestamp;

    // Image result
    private static final int GALLERY_RQ = 1;

    // Firebase
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseUser;
    // Attached from onStart to onStop.
    private ValueEventListener userListener;

    // ImageStorage
    private StorageReference mStorageref;

    // Application utils
    private ApplicationUtils applicationUtils;

    // First data load var
    private boolean alreadyStarted;

    private String userName;
    private String name;
    private String surname;
    private String location;
    private String state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);

        // Initialize User's edit texts
        editUser_image_imageButton = findViewById(R.id.editUser_image_imageButton);
        editUser_userName_EditText = findViewById(R.id.editUser_userName_EditText);
        editUser_name_EditText = findViewById(R.id.editUser_name_EditText);
        editUser_surname_EditText = findViewById(R.id.editUser_surname_EditText);
        editUser_location_EditText = findViewById(R.id.editUser_location_EditText);
        editUser_state_EditText = findViewById(R.id.editUser_state_EditText);
        editUser_birthday_editText = findViewById(R.id.editUser_birthday_editText);
        // Zero means no birthday is set. In that case nothing is shown, but zero is still written
        // on save.
        birthdayTimestamp = 0;

        // Authenticate user
        mAuth = FirebaseAuth.getInstance();
        // Assumes a signed-in user. The uid chooses which Users child is read and written.
        String user_id = mAuth.getCurrentUser().getUid();
        // Set reference to specific user
        mDatabaseUser = FirebaseDatabase.getInstance().getReference().child("Users").child(user_id);

        // Init Firebase image storage
        mStorageref = FirebaseStorage.getInstance().getReference().child("profile_image");

        // Initialize utils object
        applicationUtils = new ApplicationUtils();

        // Check if its the first load of data on start
        alreadyStarted = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        userListener = mDatabaseUser.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The listener is called again for every later change under this user, including
                // the writes made in doneButtonClicked. Only the first call reads the snapshot.
                if (alreadyStarted == false) {

                    // Firebase database upload data
                    UserModel user = dataSnapshot.getValue(UserModel.class);

                    // The value "default" means the user has no uploaded image, so the layout's
                    // own image is kept.
                    if (!user.getImage().equals("default")){
                        // Get user image with picasso
                        Picasso.with(getApplicationContext())
                                .load(user.getImage())
                                .into(imageTarget = new com.squareup.picasso.Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        // Save bitmap for future orientation changes
                                        imageBitmap = bitmap;
                                        // Get imageButton and put into activity
                                        editUser_image_imageButton.setImageBitmap(bitmap);
                                        // Set image backgroundColor
                                        editUser_image_imageButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                    }
                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {
                                    }
                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    }
                                });
                    }

                    if (!TextUtils.isEmpty(user.getUsername())) {
                        // Get username
                        userName = user.getUsername();
                        // Get editText and put into view
                        editUser_userName_EditText.setText(userName);
                    }
                    if (!TextUtils.isEmpty(user.getName())) {
                        // Get name
                        name = user.getName();
                        // Get editText and put into view
                        editUser_name_EditText.setText(name);
                    }
                    if (!TextUtils.isEmpty(user.getSurname())) {
                        // Get surname
                        surname = user.getSurname();
                        // Get editText and put into view
                        editUser_surname_EditText.setText(surname);
                    }
                    if (!TextUtils.isEmpty(user.getLocation())) {
                        // Get location
                        location = user.getLocation();
                        // Get editText and put into view
                        editUser_location_EditText.setText(location);
                    }
                    if (!TextUtils.isEmpty(user.getState())) {
                        // Get state
                        state = user.getState();
                        // Get editText and put into view
                        editUser_state_EditText.setText(state);
                    }
                    // The birthday is stored as epoch milliseconds, with zero meaning unset. A
                    // value of 0 is shown as "01/01/1970" in UTC, so it is skipped.
                    if (user.getBirthday() != 0) {
                        // Store day of birth last read from database
                        birthdayTimestamp = user.getBirthday();

                        // Create an instance of SimpleDateFormat used for formatting
                        // the string representation of date according to the chosen pattern
                        SimpleDateFormat sfd = new SimpleDateFormat("dd/MM/yyyy");

                        // Now format the date
                        String dateTimeString = sfd.format(new Date(birthdayTimestamp));
                        editUser_birthday_editText.setText(dateTimeString);
                    }
                    // Change alreadyStarted boolean to true
                    alreadyStarted = true;
                } else {
                    // Without a loaded or picked bitmap the layout's own image stays.
                    if (imageBitmap != null) {
                        // Get imageButton and put into activity
                        editUser_image_imageButton.setImageBitmap(imageBitmap);
                        // Set image backgroundColor
                        editUser_image_imageButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }
                    // Get editText and put into view
                    editUser_userName_EditText.setText(userName);

                    // Get editText and put into view
                    editUser_name_EditText.setText(name);

                    // Get editText and put into view
                    editUser_surname_EditText.setText(surname);

                    // Get editText and put into view
                    editUser_location_EditText.setText(location);

                    // Get editText and put into view
                    editUser_state_EditText.setText(state);

                    // The birthday shown here comes from birthdayTimestamp, so a date picked
                    // earlier survives instead of the database value.
                    if (birthdayTimestamp != 0) {
                        // Create an instance of SimpleDateFormat used for formatting
                        // the string representation of date according to the chosen pattern
                        SimpleDateFormat sfd = new SimpleDateFormat("dd/MM/yyyy");
                        // Now format the date
                        String dateTimeString = sfd.format(new Date(birthdayTimestamp));
                        editUser_birthday_editText.setText(dateTimeString);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDatabaseUser.removeEventListener(userListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These copies are only taken here. The birthday needs no copy because birthdayTimestamp
        // is set as soon as a date is picked.
        userName = editUser_userName_EditText.getText().toString();
        name = editUser_name_EditText.getText().toString();
        surname = editUser_surname_EditText.getText().toString();
        location = editUser_location_EditText.getText().toString();
        state = editUser_state_EditText.getText().toString();
    }

    public void profileImageButtonClicked(View view) {
        Intent galleryIntent = new Intent();
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, GALLERY_RQ);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A gallery pick does not set the image directly. It opens the cropper, whose result comes
        // back to this method with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        if (requestCode == GALLERY_RQ && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();

            CropImage.activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(1, 1)
                    .start(this);
        }
        // This is checked separately from the gallery branch because the crop result arrives in a
        // separate call.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                // Compress cropped image before put into button and save as bitmap
                imageBitmap = applicationUtils.getCompressedBitmap(result.getUri(),getApplicationContext());

                // Get ImageName
                imageName = result.getUri().getLastPathSegment();

                // Get imageButton and put into activity
                editUser_image_imageButton.setImageBitmap(imageBitmap);
                // Set image backgroundColor
                editUser_image_imageButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void datePickerButtonClicked (View view) {

        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // +1 because january is zero
                String selectedDate = day + " / " + (month + 1) + " / " + year;
                editUser_birthday_editText.setText(selectedDate);
                try {
                    // This builds a date string at local midnight. For example, 7 March 1990 gives
                    // "3-7-1990 00:00:00", which is parsed in the default time zone.
                    String str_date = month + 1 + "-" + day + "-" + year + " 00:00:00";
                    SimpleDateFormat dateTimeFormater = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.getDefault());
                    Date date = dateTimeFormater.parse(str_date);
                    // Dividing and then multiplying by 1000 truncates the time to whole seconds.
                    // Midnight already has no milliseconds, so the result equals date.getTime().
                    birthdayTimestamp = date.getTime() / 1000L * 1000L;
                } catch (ParseException e) {
                    // If parsing fails, the text shows the new date but birthdayTimestamp keeps
                    // its previous value.
                    e.printStackTrace();
                }
            }
        });

        newFragment.show(getFragmentManager(), "datePicker");
    }

    public void doneButtonClicked(View view){
        // Save variables from EditText to local variables before upload
        // Delete white spaces before and after username
        final String username = editUser_userName_EditText.getText().toString().trim();
        final String name = editUser_name_EditText.getText().toString();
        final String surname = editUser_surname_EditText.getText().toString();
        final String location = editUser_location_EditText.getText().toString();
        final String state = editUser_state_EditText.getText().toString();

        // With an empty username, nothing is saved and the activity stays open.
        if (!TextUtils.isEmpty(username)) {
            // If new image selected
            if (!TextUtils.isEmpty(imageName)) {
                // To prevent changes during upload full screen
                final MaterialDialog dialog = new MaterialDialog.Builder(view.getContext())
                        .title(getResources().getString(R.string.Uploading_image))
                        .content(getResources().getString(R.string.Please_wait))
                        .progress(true, 100)
                        .show();

                // Firebase image storage
                StorageReference filepath = mStorageref.child(imageName);

                // Compress image to byteArray
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality of compression, max = 100
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // This is full-quality JPEG, so the upload size follows the compressed bitmap's
                // dimensions.
                byte[] data = baos.toByteArray();

                // Upload image to Firebase image storage
                UploadTask uploadTask = filepath.putBytes(data);

                // The fields are written only after the upload succeeds, so the stored image URL
                // always points to an uploaded file.
                uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                        dialog.dismiss();

                        // Get url to download image from firebase storage
                        String downloadUri = taskSnapshot.getDownloadUrl().toString();

                        // Get existing child  if it exists or create new if not
                        // Add uploaded image to Firebase database
                        mDatabaseUser.child("image").setValue(downloadUri);
                        // Add other informations too
                        mDatabaseUser.child("username").setValue(username);
                        mDatabaseUser.child("name").setValue(name);
                        mDatabaseUser.child("surname").setValue(surname);
                        // A birthday that was never set or picked is written as zero.
                        mDatabaseUser.child("birthday").setValue(birthdayTimestamp);
                        mDatabaseUser.child("location").setValue(location);
                        mDatabaseUser.child("state").setValue(state);

                        // Update user's profile in FirebaseAuth
                        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                .setPhotoUri(taskSnapshot.getDownloadUrl())
                                .build();

                        // The Auth profile photo is kept equal to the database image URL.
                        mAuth.getCurrentUser().updateProfile(profileUpdates);
                        // Start viewUser activity
                        Intent editUser_viewUser = new Intent(EditUserActivity.this, ViewUserActivity.class);
                        // CLEAR_TOP brings an existing ViewUserActivity forward instead of
                        // stacking a new one. The uid tells it which user to show.
                        editUser_viewUser.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        editUser_viewUser.putExtra("user_fireBaseKey",mAuth.getCurrentUser().getUid());
                        startActivity(editUser_viewUser);

                        // Finish activity
                        finish();
                    }
                });
                // A failed upload saves nothing and keeps the form open.
                uploadTask.addOnFailureListener(ApplicationUtils.uploadFailed(this, dialog));
            } else {
                // Save others informations
                mDatabaseUser.child("username").setValue(username);
                // No image is uploaded on this path. The writes are only issued, and the activity
                // finishes without waiting for them.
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
