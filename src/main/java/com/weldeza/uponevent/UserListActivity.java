/*
 * Lists the users under a post's or an event's userLikes node. onCreate picks that node from
 * whichever key the intent carries and prepares the list; onStart binds a FirebaseRecyclerAdapter
 * to the node, one row per child, and each row listens on Users/<key> to fill in its name and
 * image. The two DatabaseReference fields are the shared state: onCreate sets both, and onStart
 * needs them when it builds the adapter.
 */
package com.weldeza.uponevent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Lists the users who liked a post or an event (its userLikes), with name and image.
 */
public class UserListActivity extends AppCompatActivity {

    private RecyclerView userList_userList_recycler;

    private DatabaseReference mUserLikesDatabase;
    private DatabaseReference mUsersDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        // The caller passes either a post key or an event key.
        Intent intent = getIntent();
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        mUsersDatabase = root.child("Users");
        // The post key wins when both extras are present; otherwise the event key is read.
        if (intent.hasExtra("post_fireBaseKey")) {
            mUserLikesDatabase = root.child("Posts").child(intent.getStringExtra("post_fireBaseKey")).child("userLikes");
        } else {
            mUserLikesDatabase = root.child("Events").child(intent.getStringExtra("event_fireBaseKey")).child("userLikes");
        }

        userList_userList_recycler = findViewById(R.id.userList_userList_recycler);
        // Adapter changes are declared not to change the RecyclerView's own size, so it can skip
        // re-measuring itself when likers are added or removed.
        userList_userList_recycler.setHasFixedSize(true);
        userList_userList_recycler.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The model type is Boolean because each userLikes child is stored as a flag; rows use
        // only the child keys and ignore the value. A new adapter is built on every onStart, so
        // returning to the screen reads the node again.
        FirebaseRecyclerAdapter<Boolean, UserListSelectableActivity.UserListItemViewHolder> FBRA = new FirebaseRecyclerAdapter<Boolean, UserListSelectableActivity.UserListItemViewHolder>(
                Boolean.class,
                R.layout.item_user_list,
                UserListSelectableActivity.UserListItemViewHolder.class,
                mUserLikesDatabase
        ) {
            @Override
            protected void populateViewHolder(final UserListSelectableActivity.UserListItemViewHolder viewHolder, Boolean model, int position) {
                // userLikes is keyed by user id, so each row reads its user's name and image.
                final String user_fireBaseKey = getRef(position).getKey();

                // A lasting listener rather than a single read, so a row picks up a changed name
                // or image while the screen stays open.
                mUsersDatabase.child(user_fireBaseKey).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        UserModel user = dataSnapshot.getValue(UserModel.class);
                        // When no record exists under that key, the row's views are left as they
                        // were.
                        if (user != null) {
                            viewHolder.setUserName(user.getName());
                            viewHolder.setUserImage(getApplicationContext(), user.getImage());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        };
        userList_userList_recycler.setAdapter(FBRA);
    }
}
