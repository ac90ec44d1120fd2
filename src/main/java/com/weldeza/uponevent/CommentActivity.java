/*
 * Shows a live list of the comments under one Posts or Events node and appends new ones. onCreate
 * picks the comments reference from the intent extra and sets up the list. onStart binds a
 * FirebaseUI adapter to that reference, so the list follows database changes while the screen is
 * shown. The send handler reads the signed-in user's node once, then pushes a CommentModel built
 * from it, which the adapter then displays. A signed-in user is assumed, since the uid is read
 * without a check.
 */
package com.weldeza.uponevent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Lists the comments of a post or an event and adds new ones, signed with the current user's
 * username and image.
 */
public class CommentActivity extends AppCompatActivity {

    private RecyclerView comment_commentList_recycler;
    private EditText comment_text_editText;

    private DatabaseReference mDatabaseComment;
    private DatabaseReference mUsersDatabase;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // The caller passes either a post key or an event key.
        Intent intent = getIntent();
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // Any intent without post_fireBaseKey takes the Events branch, so the event key is then
        // required.
        if (intent.hasExtra("post_fireBaseKey")) {
            mDatabaseComment = root.child("Posts").child(intent.getStringExtra("post_fireBaseKey")).child("comments");
        } else {
            mDatabaseComment = root.child("Events").child(intent.getStringExtra("event_fireBaseKey")).child("comments");
        }
        mUsersDatabase = root.child("Users");
        mAuth = FirebaseAuth.getInstance();

        comment_text_editText = findViewById(R.id.comment_text_editText);

        comment_commentList_recycler = findViewById(R.id.comment_commentList_recycler);
        // The list's own size doesn't depend on its items, which lets RecyclerView skip relayout
        // of the whole list on item changes.
        comment_commentList_recycler.setHasFixedSize(true);
        comment_commentList_recycler.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new adapter is built on each onStart. FirebaseUI turns each child of the comments node
        // into a CommentModel and calls populateViewHolder for each row it shows.
        FirebaseRecyclerAdapter<CommentModel, ViewPostActivity.CommentItemViewHolder> FBRA = new FirebaseRecyclerAdapter<CommentModel, ViewPostActivity.CommentItemViewHolder>(
                CommentModel.class,
                R.layout.item_comment,
                ViewPostActivity.CommentItemViewHolder.class,
                mDatabaseComment
        ) {
            @Override
            protected void populateViewHolder(ViewPostActivity.CommentItemViewHolder viewHolder, CommentModel model, int position) {
                // Name and image can be null for comments stored when the author's user node was
                // missing.
                viewHolder.setUserName(model.userName);
                viewHolder.setUserImage(getApplicationContext(), model.userImageUrl);
                viewHolder.setComment(model.comment);
                viewHolder.setDatetime(model.datetime);
            }
        };
        comment_commentList_recycler.setAdapter(FBRA);
    }

    public void sendButtonClicked(View view) {
        // Trimmed, so a comment made only of spaces counts as blank.
        final String commentValue = comment_text_editText.getText().toString().trim();

        // A blank comment stores nothing.
        if (!TextUtils.isEmpty(commentValue)) {
            // The time is taken at the click, not when the user read returns, so datetime records
            // when Send was pressed.
            final long datetime = System.currentTimeMillis();
            // The box is cleared at once; the text survives only in commentValue, which the
            // listener captures.
            comment_text_editText.setText("");

            // The author's username and image are read once, then the comment is stored under a
            // fresh key.
            mUsersDatabase.child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Without a user node the comment is still stored, with no name or image.
                    UserModel user = dataSnapshot.getValue(UserModel.class);
                    String userName = user != null ? user.getUsername() : null;
                    String userImageUrl = user != null ? user.getImage() : null;
                    // push() creates a new time-ordered unique key, so two comments never
                    // overwrite each other.
                    mDatabaseComment.push().setValue(new CommentModel(userName, userImageUrl, commentValue, datetime));
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }
}
