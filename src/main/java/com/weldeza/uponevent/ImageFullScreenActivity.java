/*
 * Loads one image URL from the database and shows it full size in a single ImageView. onCreate
 * works out which node to read from the intent extras, checking event, then post, then user.
 * onStart reads that node's image child once and hands the URL to Picasso. The read repeats on
 * every onStart, so coming back to the screen loads the URL again.
 */
package com.weldeza.uponevent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

/**
 * Shows the image of an event, a post or a user full screen.
 */
public class ImageFullScreenActivity extends AppCompatActivity {

    private ImageView imageFullScreen_image_imageView;
    private DatabaseReference mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_full_screen);

        imageFullScreen_image_imageView = findViewById(R.id.imageFullScreen_image_imageView);

        // The caller passes exactly one of the three keys.
        Intent intent = getIntent();
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // The order only matters if more than one key is passed: event wins over post, and post
        // wins over user.
        if (intent.hasExtra("event_fireBaseKey")) {
            mDatabase = root.child("Events").child(intent.getStringExtra("event_fireBaseKey"));
        } else if (intent.hasExtra("post_fireBaseKey")) {
            mDatabase = root.child("Posts").child(intent.getStringExtra("post_fireBaseKey"));
        } else {
            mDatabase = root.child("Users").child(intent.getStringExtra("user_fireBaseKey"));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A single read rather than a listener, so a later change to the image shows only after
        // the next onStart.
        mDatabase.child("image").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Null when the node has no image child.
                String image = dataSnapshot.getValue(String.class);
                Picasso.with(getApplicationContext()).load(image).into(imageFullScreen_image_imageView);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
