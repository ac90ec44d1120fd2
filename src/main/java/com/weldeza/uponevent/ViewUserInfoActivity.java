/*
 * Shows one user's profile read-only. onCreate resolves Users/<key> from the user_fireBaseKey
 * extra and finds the six text views. onStart attaches a listener to that record; each snapshot it
 * delivers is mapped to a UserModel and copied into the views, so edits made elsewhere appear
 * while the screen is open.
 */
package com.weldeza.uponevent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows a user's profile fields: username, name, surname, location, state and birthday.
 */
public class ViewUserInfoActivity extends AppCompatActivity {

    private TextView viewUserInfo_username_textView;
    private TextView viewUserInfo_name_textView;
    private TextView viewUserInfo_surname_textView;
    private TextView viewUserInfo_location_textView;
    private TextView viewUserInfo_state_textView;
    private TextView viewUserInfo_birthday_textView;

    private DatabaseReference mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_user_info);

        Intent intent = getIntent();
        String user_fireBaseKey = intent.getStringExtra("user_fireBaseKey");
        // Built once here and reused by onStart, so every start listens to the same record.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child(user_fireBaseKey);

        viewUserInfo_username_textView = findViewById(R.id.viewUserInfo_username_textView);
        viewUserInfo_name_textView = findViewById(R.id.viewUserInfo_name_textView);
        viewUserInfo_surname_textView = findViewById(R.id.viewUserInfo_surname_textView);
        viewUserInfo_location_textView = findViewById(R.id.viewUserInfo_location_textView);
        viewUserInfo_state_textView = findViewById(R.id.viewUserInfo_state_textView);
        viewUserInfo_birthday_textView = findViewById(R.id.viewUserInfo_birthday_textView);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Added on every onStart. Every snapshot of the record, the first included, goes through
        // onDataChange.
        mDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                UserModel user = dataSnapshot.getValue(UserModel.class);
                // A missing record maps to null, and returning here keeps whatever the views
                // already show.
                if (user == null) {
                    return;
                }
                viewUserInfo_username_textView.setText(user.getUsername());
                viewUserInfo_name_textView.setText(user.getName());
                viewUserInfo_surname_textView.setText(user.getSurname());
                viewUserInfo_location_textView.setText(user.getLocation());
                viewUserInfo_state_textView.setText(user.getState());
                // A birthday of 0 means unset, so nothing is shown for it.
                if (user.getBirthday() != 0) {
                    // Formats in the device's default time zone and locale, so a birthday stored
                    // as local midnight of 7 March 1990 reads "07/03/1990".
                    SimpleDateFormat sfd = new SimpleDateFormat("dd/MM/yyyy");
                    viewUserInfo_birthday_textView.setText(sfd.format(new Date(user.getBirthday())));
                } else {
                    // Cleared explicitly, so a later snapshot with birthday 0 does not leave an
                    // earlier date on screen.
                    viewUserInfo_birthday_textView.setText("");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
