/*
 * Shows one post from the Realtime Database, chosen by the "post_fireBaseKey" extra, with its
 * comments, and lets the signed-in user like it, open its event on a map, comment, view the image
 * full screen, or delete it if they wrote it. onCreate only builds references and finds views.
 * onStart attaches a value listener on the post node and a comments adapter, and onStop detaches
 * both, so database-driven view updates happen between those calls. Any write under the post node,
 * such as a like toggle, reruns the post listener, which redraws text, like label, star and image.
 * The map link and delete button are added once, guarded by fields that survive a stop and
 * restart.
 */
package com.weldeza.uponevent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewPostActivity extends AppCompatActivity {
    /**
     * Points at Posts/<key>/comments and feeds the comments adapter built in onStart.
     */
    private DatabaseReference mDatabaseComment;
    DatabaseReference mDatabase;
    FirebaseAuth mAuth;
    DatabaseReference mDatabaseUsers;
    TextView viewPost_postText;
    TextView viewPost_userNameBold_textView;
    TextView viewPost_numLikes_textView;
    TextView viewPost_date_textView;
    ImageView viewPost_postImage;
    ImageButton viewPost_favIcon_imageButton;
    LinearLayout viewPost_icons_linearLayout;
    /**
     * Kept across onStop/onStart and across every post update, so the delete button is added to
     * the icon row at most once per activity instance.
     */
    boolean deleteButtonAdded = false;
    /**
     * Starts null and is set the first time the post has an event; that doubles as the guard that
     * adds the "show on map" link only once.
     */
    String eventId = null;
    String userId = null;
    /**
     * Required extra: every database reference below and the intents for comments and the
     * full-screen image are built from it.
     */
    String post_fireBaseKey;
    private RecyclerView mCommentsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_post);

        Intent intent = getIntent();
        post_fireBaseKey = intent.getStringExtra("post_fireBaseKey");

        // All post reads and writes in this activity go through this node: likes under
        // "userLikes", the image under "fbStorageUrl", the event under "eventId", and deletion by
        // setting it to null.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("Posts").child(post_fireBaseKey);
        mDatabaseComment = mDatabase.child("comments");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mAuth = FirebaseAuth.getInstance();

        viewPost_postText = findViewById(R.id.viewPost_text_textView);
        viewPost_postImage = findViewById(R.id.viewPost_postImage);
        viewPost_favIcon_imageButton = findViewById(R.id.viewPost_favIcon_imageButton);
        viewPost_icons_linearLayout = findViewById(R.id.viewPost_icons_linearLayout);
        viewPost_userNameBold_textView = findViewById(R.id.viewPost_userNameBold_textView);
        viewPost_numLikes_textView = findViewById(R.id.viewPost_numLikes_textView);
        viewPost_date_textView = findViewById(R.id.viewPost_date_textView);

        mCommentsList = findViewById(R.id.viewPost_commentList_recycler);
        // Lets the RecyclerView skip re-measuring itself when adapter items change.
        mCommentsList.setHasFixedSize(true);
        mCommentsList.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Assigned in each onStart and removed in onStop, so onStop depends on onStart having run
     * first.
     */
    public ValueEventListener postListener;
    // Lists the comments from onStart to onStop.
    private FirebaseRecyclerAdapter<CommentModel, CommentItemViewHolder> FBRA;

    @Override
    public void onStart() {
        super.onStart();

        // Fires once with the current post and again on every change under the post node,
        // including likes and new comments, so each step below must be safe to repeat.
        postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                ViewPostModel post = dataSnapshot.getValue(ViewPostModel.class);
                // The post may have been deleted while this listener is still attached
                if(post == null){
                    return;
                }

                // View Bottom section
                viewPost_postImage.setImageBitmap(null);
                // renderedDate is shown as stored, with no formatting here.
                viewPost_postText.setText(post.postText);
                viewPost_userNameBold_textView.setText(post.userName);
                viewPost_date_textView.setText(post.renderedDate);
                // Only the first update that carries an event adds the link; later updates leave
                // the row as it is even if the event changes.
                if(post.eventId != null && eventId == null){
                    eventId = post.eventId;
                    TextView textViewShowOnMap = new TextView(ViewPostActivity.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    final int scale = getResources().getDisplayMetrics().densityDpi;
                    // densityDpi over 160 is the dp factor, kept fractional: 480 dpi gives
                    // 10 * 3 = 30 px and 240 dpi gives 15 px.
                    int padding_10dp = (int) (10 * (scale / (float) DisplayMetrics.DENSITY_DEFAULT));
                    int padding_5dp = (int) (5 * (scale / (float) DisplayMetrics.DENSITY_DEFAULT));
                    textViewShowOnMap.setText(getResources().getString(R.string.Show_on_the_map));
                    textViewShowOnMap.setTextColor(ContextCompat.getColor(ViewPostActivity.this, R.color.colorAccent));
                    // setForeground needs API 23 (M), so older devices get the same border
                    // drawable as background instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { textViewShowOnMap.setForeground(ContextCompat.getDrawable(ViewPostActivity.this, R.drawable.item_border));}
                    else { textViewShowOnMap.setBackground(ContextCompat.getDrawable(ViewPostActivity.this, R.drawable.item_border));}
                    textViewShowOnMap.setPadding(padding_10dp, padding_5dp, padding_10dp, padding_5dp);
                    textViewShowOnMap.setLayoutParams(params);
                    textViewShowOnMap.setOnClickListener(new LinearLayout.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // The event id is read again from the database at click time rather
                            // than from the field, so the map shows whatever event the post points
                            // to at that moment.
                            mDatabase.child("eventId").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // This local shadows the eventId field and is passed straight
                                    // into the Events lookup.
                                    String eventId = dataSnapshot.getValue(String.class);
                                    FirebaseDatabase.getInstance().getReference().child("Events").child(eventId).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            EventModel event = dataSnapshot.getValue(EventModel.class);
                                            Intent viewPost_maps_intent = new Intent(ViewPostActivity.this, MapsActivity.class);
                                            // MapsActivity receives latitude, longitude and
                                            // location name from Events/<eventId>.
                                            viewPost_maps_intent.putExtra("latitude", event.getLatitude());
                                            viewPost_maps_intent.putExtra("longitude", event.getLongitude());
                                            viewPost_maps_intent.putExtra("locationName", event.getLocationName());
                                            startActivity(viewPost_maps_intent);
                                        }
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    });
                                }
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                        }
                    });
                    // The link joins the same icon row that later receives the delete button.
                    viewPost_icons_linearLayout.addView(textViewShowOnMap);
                }
                // Decorate fav button
                mDatabase.child("userLikes").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Keys of userLikes are user ids. A null map means no one has liked the
                        // post, so the star is shown empty.
                        Map<String, Object> userLikes = (HashMap<String,Object>) dataSnapshot.getValue();
                        if(userLikes != null){
                            List<String> userLikeList = new ArrayList<String>(userLikes.keySet());
                            // The star is filled only when the current user's id is one of those
                            // keys. This assumes a signed-in user.
                            int index = userLikeList.indexOf(mAuth.getCurrentUser().getUid());
                            if(index == -1){
                                viewPost_favIcon_imageButton.setImageResource(R.drawable.ic_star_border_black_24dp);
                            }else{
                                viewPost_favIcon_imageButton.setImageResource(R.drawable.ic_star_black_24dp);
                            }
                            userLikeList.clear();
                        }else{
                            viewPost_favIcon_imageButton.setImageResource(R.drawable.ic_star_border_black_24dp);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });

                // Decorate like section
                String likesText = getResources().getQuantityString(
                        R.plurals.numberOfLikes, post.numLikes, post.numLikes);
                // Integer arithmetic: with numLikes 20 and numLikers 10, 85 * 20 / 100 = 17 > 10,
                // so compat is true and the label reads Fair; with numLikes 10 and numLikers 9,
                // 850 / 100 = 8 is not above 9, so the plain like count is shown.
                boolean compat = ( 85 * post.numLikes / 100 ) > post.numLikers;
                if(( compat ) && ( post.eventId != null )){
                    // The compatibility label is used only for posts with an event. numLikers
                    // picks the band: 0–4 Poor, 5–9 Low, 10–14 Fair, anything else Good, with only
                    // Good in the high-priority colour.
                    if( post.numLikers >= 0 && post.numLikers < 5){
                        viewPost_numLikes_textView.setText(getResources().getString(R.string.Poor_compatibility));
                        viewPost_numLikes_textView.setTextColor(ContextCompat.getColor(ViewPostActivity.this, R.color.colorPriorityMedium));
                    }else if( post.numLikers >= 5 && post.numLikers < 10){
                        viewPost_numLikes_textView.setText(getResources().getString(R.string.Low_compatibility));
                        viewPost_numLikes_textView.setTextColor(ContextCompat.getColor(ViewPostActivity.this, R.color.colorPriorityMedium));
                    }else if( post.numLikers >= 10 && post.numLikers < 15){
                        viewPost_numLikes_textView.setText(getResources().getString(R.string.Fair_compatibility));
                        viewPost_numLikes_textView.setTextColor(ContextCompat.getColor(ViewPostActivity.this, R.color.colorPriorityMedium));
                    }else{
                        viewPost_numLikes_textView.setText(getResources().getString(R.string.Good_compatibility));
                        viewPost_numLikes_textView.setTextColor(ContextCompat.getColor(ViewPostActivity.this, R.color.colorPriorityHigh));
                    }
                }else{
                    // The plural form is chosen by numLikes and the same number is formatted into
                    // the text.
                    viewPost_numLikes_textView.setText(likesText);
                    viewPost_numLikes_textView.setTextColor(ContextCompat.getColor(ViewPostActivity.this, R.color.textColorPrimary));
                }

                // Set Image
                if(post.postImageFlag){
                    // The image URL is fetched separately only when postImageFlag is set;
                    // otherwise the image stays cleared by the earlier setImageBitmap(null).
                    mDatabase.child("fbStorageUrl").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            String imageUri = dataSnapshot.getValue(String.class);
                            // A string matching the Firebase Storage host pattern is loaded as a
                            // remote URL, resized to fit the view.
                            if(imageUri != null && !imageUri.isEmpty() && imageUri.matches("^.*firebasestorage.googleapis.com.*$")) {
                                Picasso.with(ViewPostActivity.this).load(imageUri).fit().into(viewPost_postImage);
                            }else{
                                // Any other non-empty string is treated as a path on the device
                                // and loaded as a File. A null or empty value loads nothing.
                                if ((imageUri != null) && (!imageUri.isEmpty()) && (!imageUri.matches("^.*firebasestorage.googleapis.com.*$"))) {
                                    Picasso.with(ViewPostActivity.this).load(new File(imageUri)).fit().into(viewPost_postImage);
                                }
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }

                // Add Delete button to own topic
                if (mAuth.getCurrentUser().getUid().equals(post.userId)){
                    // The button is offered only when the current user's id equals the post's
                    // userId.
                    if(!deleteButtonAdded){
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        ImageButton viewPost_deletePost_imageButton = new ImageButton(ViewPostActivity.this);
                        viewPost_deletePost_imageButton.setImageResource(R.drawable.ic_delete_forever_black_24dp);
                        // These values are raw pixels, unlike the dp-scaled padding of the map
                        // link.
                        viewPost_deletePost_imageButton.setPadding(10,0,10,0);
                        viewPost_deletePost_imageButton.setLayoutParams(params);
                        viewPost_deletePost_imageButton.setOnClickListener(new LinearLayout.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                viewPost_deletePostButtonClicked();
                            }
                        });
                        viewPost_icons_linearLayout.addView(viewPost_deletePost_imageButton);
                        deleteButtonAdded = true;
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

        };
        // Attached here and removed in onStop, so the view stops receiving updates while the
        // activity is not visible.
        mDatabase.addValueEventListener(postListener);

        // Sets the star once on start. Later changes reach the star through the post listener,
        // which reads userLikes again on every post update.
        ValueEventListener userLikesListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Map<String, Object> userLikes = (HashMap<String,Object>) dataSnapshot.getValue();
                if(userLikes != null){
                    List<String> userLikeList = new ArrayList<String>(userLikes.keySet());
                    int index = userLikeList.indexOf(mAuth.getCurrentUser().getUid());
                    if(index == -1){
                        viewPost_favIcon_imageButton.setImageResource(R.drawable.ic_star_border_black_24dp);
                    }else{
                        viewPost_favIcon_imageButton.setImageResource(R.drawable.ic_star_black_24dp);
                    }
                    userLikeList.clear();
                }else{
                    viewPost_favIcon_imageButton.setImageResource(R.drawable.ic_star_border_black_24dp);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        mDatabase.child("userLikes").addListenerForSingleValueEvent(userLikesListener);

        // A new adapter is created on each start, bound to the comments node, and cleaned up in
        // onStop.
        FBRA = new FirebaseRecyclerAdapter<CommentModel, CommentItemViewHolder>(
                CommentModel.class,
                R.layout.item_comment,
                CommentItemViewHolder.class,
                mDatabaseComment
        ) {
            @Override
            protected void populateViewHolder(CommentItemViewHolder viewHolder, CommentModel model, int position) {
                // Called for each comment at its position. The view holder looks up its own child
                // views on every call.
                viewHolder.setUserName(model.userName);
                viewHolder.setUserImage(getApplicationContext(), model.userImageUrl);
                viewHolder.setComment(model.comment);
                viewHolder.setDatetime(model.datetime);
            }
        };

        // Replaces the adapter from any earlier start, whose listeners were already released by
        // cleanup in onStop.
        mCommentsList.setAdapter(FBRA);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Must be paired with the addValueEventListener in onStart; without it the listener would
        // keep updating views after the activity is stopped.
        mDatabase.removeEventListener(postListener);
        // Removes the adapter's database listeners. A new adapter is built on the next onStart.
        FBRA.cleanup();
    }

    /**
     * Hooked to the image view; the full-screen screen loads the post again by its key.
     */
    public void viewPost_imageClicked(View v){
        Intent viewPost_imageFullScreen = new Intent(ViewPostActivity.this, ImageFullScreenActivity.class);
        viewPost_imageFullScreen.putExtra("post_fireBaseKey", post_fireBaseKey);
        startActivity(viewPost_imageFullScreen);
    }
    /**
     * Opens the comment screen for this post. New comments come back through the adapter and the
     * post listener.
     */
    public void viewPost_commentButtonClicked(View v){
        Intent viewPost_comment_intent = new Intent(ViewPostActivity.this, CommentActivity.class);
        viewPost_comment_intent.putExtra("post_fireBaseKey", post_fireBaseKey);
        startActivity(viewPost_comment_intent);
    }

    /**
     * Toggles the current user's like: reads userLikes once, then adds the user's key with value
     * true if absent or removes it if present.
     */
    public void viewPost_favButtonClicked(View v){
        mDatabase.child("userLikes").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A null snapshot means no likes yet, so the first like is written through the
                // branch that handles null.
                Map<String, Object> userLikes = (HashMap<String,Object>) dataSnapshot.getValue();
                if(userLikes != null){
                    List<String> userLikeList = new ArrayList<String>(userLikes.keySet());
                    int index = userLikeList.indexOf(mAuth.getCurrentUser().getUid());
                    // This write changes data under the post node, which retriggers the post
                    // listener and redraws the star and like label.
                    if(index == -1){
                        mDatabase.child("userLikes").child(mAuth.getCurrentUser().getUid()).setValue(true);
                    }else{
                        mDatabase.child("userLikes").child(mAuth.getCurrentUser().getUid()).removeValue();
                    }
                }else{
                    mDatabase.child("userLikes").child(mAuth.getCurrentUser().getUid()).setValue(true);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Asks for confirmation first; "No" just closes the dialog.
     */
    public void viewPost_deletePostButtonClicked(){
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.Delete_post))
                .setMessage(getResources().getString(R.string.Confirm_delete_post))
                .setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Setting the post node to null deletes the whole post, including its
                        // comments and likes. The post listener then gets a null post and returns
                        // early.
                        mDatabase.setValue(null);
                        // Closes the activity right after the delete is requested, without waiting
                        // for the write to complete.
                        finish();
                    }})
                .setNegativeButton(getResources().getString(R.string.No), null).show();
    }

    /**
     * Static so that FirebaseRecyclerAdapter can create it from the class passed to its
     * constructor, using the constructor that takes a single View.
     */
    public static class CommentItemViewHolder extends RecyclerView.ViewHolder{

        public CommentItemViewHolder(View itemView) {
            super(itemView);
        }

        public void setUserName(String userName){
            TextView itemComment_username_textView = itemView.findViewById(R.id.itemComment_userName_textView);
            itemComment_username_textView.setText(userName);
        }

        public void setComment(String comment){
            TextView itemComment_comment_textView = itemView.findViewById(R.id.itemComment_comment_textView);
            itemComment_comment_textView.setText(comment);
        }

        /**
         * Picasso loads the image given by the string into the avatar view. The adapter passes the
         * application context, so loading is not tied to this activity.
         */
        public void setUserImage(Context ctx, String userImage){
            ImageView itemComment_userImage_imageView = itemView.findViewById(R.id.itemComment_userImage_imageView);
            Picasso.with(ctx).load(userImage).into(itemComment_userImage_imageView);
        }

        public void setDatetime(long datetime){
            // datetime is epoch milliseconds formatted in the device's default locale and time
            // zone: 0 shows as "01/01/1970 00:00" on a UTC device. A new formatter is built on
            // each call.
            SimpleDateFormat sfd = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            String dateTimeString = sfd.format(new Date(datetime));
            TextView itemComment_datetime_textView = itemView.findViewById(R.id.itemComment_datetime_textView);
            itemComment_datetime_textView.setText(dateTimeString);
        }

    }
}
