/*
 * Lets the signed-in user mark followed users as selected, either as members of an event in the
 * database or as a list of ids handed back to the calling screen. onCreate reads the event key and
 * id list from the launching intent and builds the database references. onStart builds an adapter
 * over the user's followed list whose rows each fetch a profile, colour themselves green when
 * selected and toggle on click. The success and public buttons set an OK result on the launching
 * intent and finish; the public button first clears the selection.
 */
package com.weldeza.uponevent;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UserListSelectableActivity extends AppCompatActivity {

    private RecyclerView mUserList;

    /**
     * Points at Users/<current uid>/usersFollowed, whose child keys are the user ids shown as
     * rows.
     */
    private DatabaseReference mUserListDatabase;
    /**
     * Users/<event>/usersInEvent is not used; it is Events/<event>/usersInEvent, built only when
     * an event key was passed, so every use below sits behind the same non-empty check.
     */
    DatabaseReference mUsersEventDatabase;
    private DatabaseReference mUsersDatabase;
    private FirebaseAuth mAuth;
    /**
     * In-memory selection used when no event key is given; edited by row clicks and returned by
     * the buttons.
     */
    ArrayList<String> userIds;
    /**
     * A non-empty value switches the screen into event mode, where clicks write straight to the
     * database.
     */
    String event_fireBaseKey;
    private String post_fireBaseKey;
    // Lists the followed users from onStart to onStop.
    private FirebaseRecyclerAdapter<Boolean, UserListItemViewHolder> FBRA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list_selectable);

        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users");

        Intent intent = getIntent();

        // set new toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mAuth = FirebaseAuth.getInstance();

        event_fireBaseKey = intent.getStringExtra("event_fireBaseKey");
        post_fireBaseKey = intent.getStringExtra("post_fireBaseKey");
        userIds = intent.getStringArrayListExtra("userIds");

        // Needs a signed-in user, since the uid picks which followed list is shown.
        mUserListDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child(mAuth.getCurrentUser().getUid()).child("usersFollowed");
        if (!TextUtils.isEmpty(event_fireBaseKey)) {
            mUsersEventDatabase = FirebaseDatabase.getInstance().getReference().child("Events").child(event_fireBaseKey).child("usersInEvent");
        }


        mUserList = findViewById(R.id.contentUserListSelectable_userList_recycler);
        mUserList.setHasFixedSize(true);
        mUserList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The model type is Boolean because the adapter reads each child's value; only the child
        // key is used, so the value itself plays no part in the row.
        FBRA = new FirebaseRecyclerAdapter<Boolean, UserListItemViewHolder>(


                Boolean.class,
                R.layout.item_user_list,
                UserListItemViewHolder.class,
                mUserListDatabase
        ) {
            @Override
            protected void populateViewHolder(final UserListItemViewHolder viewHolder, Boolean model, int position) {
                // The row's database key is the followed user's id.
                final String userId = getRef(position).getKey();

                // The list node holds only ids, so each row fetches its name and image from
                // Users/<id>, once for each bind.
                mUsersDatabase.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        final UserModel user = dataSnapshot.getValue(UserModel.class);

                        // A missing profile leaves the row without a name, image, colour or click
                        // handler.
                        if (user != null) {
                            viewHolder.setUserName(user.getName());
                            viewHolder.setUserImage(getApplicationContext(), user.getImage());
                            if (!TextUtils.isEmpty(event_fireBaseKey)) {
                                // The member list is read once for each bind. The click handler
                                // below sets the row colour with its own writes.
                                mUsersEventDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // Membership is the presence of the id as a child,
                                        // whatever its value.
                                        if (dataSnapshot.hasChild(userId)) {
                                            viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.green_sea));
                                        } else {
                                            viewHolder.itemView.setBackgroundColor(getResources().getColor(android.R.color.white));
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            } else {
                                // Here the colour is only set when the list has entries; with an
                                // empty list the row's background is left as it is.
                                if (!userIds.isEmpty()) {
                                    if (userIds.contains(userId)) {
                                        viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.green_sea));
                                    } else {
                                        viewHolder.itemView.setBackgroundColor(getResources().getColor(android.R.color.white));
                                    }
                                }
                            }

                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(event_fireBaseKey)) {
                                        // Each click rereads the member list before toggling, so
                                        // the write follows the stored state rather than the row's
                                        // current colour.
                                        mUsersEventDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.hasChild(userId)) {
                                                    // Deleting the child removes the user from the
                                                    // event; adding a child with value true adds them,
                                                    // which the bind code above reads back as green.
                                                    mUsersEventDatabase.child(userId).removeValue();
                                                    viewHolder.itemView.setBackgroundColor(getResources().getColor(android.R.color.white));
                                                } else {
                                                    mUsersEventDatabase.child(userId).setValue(true);
                                                    viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.green_sea));
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });
                                    } else {
                                        // Toggles the id in memory: with ["a","b"], clicking "b"
                                        // leaves ["a"] and turns the row white, while clicking "c"
                                        // gives ["a","b","c"] and turns it green.
                                        if (userIds.contains(userId)) {
                                            userIds.remove(userId);
                                            viewHolder.itemView.setBackgroundColor(getResources().getColor(android.R.color.white));
                                        } else {
                                            userIds.add(userId);
                                            viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.green_sea));
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        };
        mUserList.setAdapter(FBRA);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches the adapter's database listener; onStart builds a new adapter on each start, so
        // the two calls stay paired.
        FBRA.cleanup();
    }


    /**
     * Looks up its views on each setter call instead of caching them.
     */
    public static class UserListItemViewHolder extends RecyclerView.ViewHolder {

        public UserListItemViewHolder(View itemView) {
            super(itemView);
        }

        public void setUserName(String userName) {
            TextView user_name = itemView.findViewById(R.id.itemUserList_userName_textView);
            user_name.setText(userName);
        }

        public void setUserImage(Context ctx, String userImage) {
            ImageView user_image = itemView.findViewById(R.id.itemUserList_userImage_imageView);
            // Picasso fetches the image from the given path and puts it into the row's image view
            // when it arrives.
            Picasso.with(ctx).load(userImage).into(user_image);
        }

    }

    /**
     * Returns the launching intent as an OK result and closes the screen.
     */
    public void successButtonClicked(View view) {
        Intent intent = getIntent();
        setResult(Activity.RESULT_OK, intent);

        // In event mode the changes are already written to the database, so only list mode puts
        // the updated ids into the intent.
        if (TextUtils.isEmpty(event_fireBaseKey)) {
            intent.putStringArrayListExtra("userIds", userIds);
        }

        finish();
    }

    /**
     * Asks for confirmation before making the selection public, which here means emptying it.
     */
    public void publicButtonClicked(View view) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.Make_public))
                .setMessage(getResources().getString(R.string.Confirm_make_public))
                .setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        Intent intent = getIntent();
                        setResult(Activity.RESULT_OK, intent);

                        // Remove values from list
                        if (!TextUtils.isEmpty(event_fireBaseKey)) {
                            // Deletes the whole usersInEvent node, removing every member of the
                            // event at once.
                            mUsersEventDatabase.removeValue();
                        } else {
                            // Clears the list in memory and returns it empty, so the caller
                            // receives no selected ids.
                            userIds.clear();
                            intent.putStringArrayListExtra("userIds", userIds);
                        }

                        // close activity
                        finish();
                    }

                })
                .setNegativeButton(getResources().getString(R.string.No), null)
                .show();



    }



}
