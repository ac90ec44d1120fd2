/*
 * Shows one event stored under Events/<key> in the Firebase Realtime Database. onCreate reads the
 * key from the launching intent and binds the views. onStart attaches a live listener that fills
 * in the toolbar title, image, organizer, date range, guest, like and comment counts and an HTML
 * WebView, and onStop detaches it. Guest, like and comment lists are stored as bracketed,
 * comma-separated strings such as "[a,b]", with "[first]" marking an empty list, and each reader
 * parses them by dropping the brackets and splitting on commas. The options menu shows one item
 * only to the event's owner and tints the favourite icon by whether the signed-in uid is in the
 * likes list. Tapping that icon toggles the uid in the event's likes and in every post whose
 * eventPosts text contains the event key.
 */
package com.weldeza.uponevent;

import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import android.support.annotation.ColorRes;

public class ViewEventInfoActivity extends AppCompatActivity {
    /**
     * Key of this event's child under Events, read once in onCreate. It is also forwarded to the
     * comment screens and used as the substring searched for in each post's eventPosts value when
     * likes are toggled.
     */
    String event_fireBaseKey;

    //Database References
    DatabaseReference
            mDatabase,
            mDatabase_eventPosts,
            mDatabase_eventGuests,
            mUsersDatabase,
            mDatabasePosts;
    /**
     * Source of the signed-in user's uid, used for the like toggle, the favourite tint and the
     * owner check. Every path that needs it checks getCurrentUser first, except the nested write
     * callbacks.
     */
    FirebaseAuth mAuth;

    /**
     * Helper for date formatting, the user-rights check on each data change, and tinting the
     * favourite icon.
     */
    ApplicationUtils applicationUtils;
    //Views
    ImageView viewEventInfo_eventImage;
    TextView viewEventInfo_user_textView,
            viewEventInfo_location_textView,
            viewEventInfo_date_textView,
            viewEventInfo_users_textView;
    ImageView viewEventInfo_users_icon;
    /**
     * Shows the like count; the row layout below it is the tap target that opens the likes list.
     */
    TextView viewEventInfo_likes_textView;
    LinearLayout viewEventInfo_likes_linearLayout;
    TextView viewEventInfo_comments_textView;
    LinearLayout viewEventInfo_comments_linearLayout;
    /**
     * A single WebView shows both the location HTML and the description; whichever load runs last
     * is what the user sees.
     */
    WebView viewEventInfo_desc_webView;
    GoogleMap googleMap;

    //These views work together
    CardView postsListCardView;
    /**
     * Horizontal gallery list inside postsListCardView, configured in onCreate.
     */
    RecyclerView mImagesList;

    CardView guestsListCardView;
    /**
     * Horizontal guest list inside guestsListCardView. When the event has no Guests value, the
     * listener empties that card and collapses it to zero height.
     */
    RecyclerView mGuestsList;

    CollapsingToolbarLayout collapsingToolbar;

    /**
     * Captured in onCreateOptionsMenu and handed to checkUserRight on every data change. It holds
     * null until the menu has been created, so an early data callback passes null.
     */
    Menu menu;
    // Attached from onStart to onStop.
    ValueEventListener eventListener;
    /**
     * Builds the database references from the intent extra and binds and configures every view.
     * The data listener itself is attached in onStart, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_event_info);

        // get the extra passed data
        Intent intent = getIntent();
        // Every event reference below is built from this extra, so the activity must be started
        // with "event_fireBaseKey" set.
        event_fireBaseKey = intent.getStringExtra("event_fireBaseKey");

        // All reads and writes of this event, including userId, userLikes and the live listener,
        // go through this reference.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("Events").child(event_fireBaseKey);
        // Root of all posts. The like toggle scans every child here to find posts linked to this
        // event.
        mDatabasePosts = FirebaseDatabase.getInstance().getReference().child("Posts");
        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users");

        mAuth = FirebaseAuth.getInstance();
        applicationUtils = new ApplicationUtils();

        //Toolbar
        Toolbar toolbar = findViewById(R.id.viewEventInfo_toolbar_toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is kept off, so the toolbar shows no back navigation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        //CollapsingToolbarLayout
            collapsingToolbar = findViewById(R.id.viewEventInfo_collapsingToolbar_collapsingToolbarLayout);
        // Colour the collapsing toolbar uses once it is collapsed, and the colour behind the
        // status bar.
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.colorPrimary));
        collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.cardview_light_background));

        //ImageView
        viewEventInfo_eventImage = findViewById(R.id.viewEventInfo_eventImage);

        //Others
        viewEventInfo_user_textView = findViewById(R.id.viewEventInfo_user_textView);
        viewEventInfo_location_textView = findViewById(R.id.viewEventInfo_location_textView);
        viewEventInfo_date_textView = findViewById(R.id.viewEventInfo_date_textView);
        viewEventInfo_users_textView = findViewById(R.id.viewEventInfo_users_textView);
        viewEventInfo_users_icon = findViewById(R.id.viewEventInfo_users_icon);
        viewEventInfo_likes_textView = findViewById(R.id.viewEventInfo_likes_textView);
        viewEventInfo_likes_linearLayout = findViewById(R.id.viewEventInfo_likes_linearLayout);
        viewEventInfo_comments_textView = findViewById(R.id.viewEventInfo_comments_textView);
        viewEventInfo_comments_linearLayout = findViewById(R.id.viewEventInfo_comments_linearLayout);
        viewEventInfo_desc_webView = findViewById(R.id.viewEventInfo_desc_webView);
        postsListCardView = findViewById(R.id.viewEventInfo_galley_cardView);
        //RecyclerView
        mImagesList = findViewById(R.id.viewEventInfo_galley_recyclerView);
        // Horizontal scrolling, not reversed. setHasFixedSize tells RecyclerView that adapter
        // changes will not change its own size, so it can skip re-measuring itself.
        mImagesList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        mImagesList.setHasFixedSize(true);
        mImagesList.setNestedScrollingEnabled(true);

        //Guest list cardview
        guestsListCardView = findViewById(R.id.viewEventInfo_guestsGalley_cardView);
        //Guests List recyclerview
        mGuestsList = findViewById(R.id.viewEventInfo_guestsGalley_recyclerView);
        // Same horizontal, fixed-size setup as the gallery list, for the guests.
        mGuestsList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        mGuestsList.setHasFixedSize(true);
        mGuestsList.setNestedScrollingEnabled(true);


    }

    /**
     * Attaches the live listener each time the activity becomes visible. Firebase calls
     * onDataChange once with the current data and again on every later change under Events/<key>.
     */
    @Override
    public void onStart(){
        super.onStart();
        // A new listener is created on every start and kept in the field so onStop removes this
        // exact instance. Without that removal it would keep updating views after the activity
        // stops.
        eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // Each field is cast straight to String; a missing child gives null.
                String event_eventName = (String) dataSnapshot.child("eventName").getValue();
                String event_desc = (String) dataSnapshot.child("desc").getValue();
                String event_image_url = (String) dataSnapshot.child("imageUrl").getValue();
                String event_location = (String) dataSnapshot.child("geocodeAddress").getValue();
                String event_start_date = (String) dataSnapshot.child("startDate").getValue();
                String event_start_time = (String) dataSnapshot.child("startTime").getValue();
                String event_end_date = (String) dataSnapshot.child("endDate").getValue();
                String event_end_time = (String) dataSnapshot.child("endTime").getValue();

                // Passes the snapshot, the node name, the key and the current menu (possibly still
                // null) to the rights check on every update.
                applicationUtils.checkUserRight(dataSnapshot, "Events", event_fireBaseKey, menu);
                //Event image
                Picasso.with(ViewEventInfoActivity.this).load(event_image_url).into(viewEventInfo_eventImage);

                //Hide the organizer views if there is no organizer name
                String organizer_name = "";
                // Without an organizer, the name and its icon are hidden and organizer_name stays
                // "", so the setText below writes an empty string. Nothing here makes them visible
                // again on a later update.
                if(dataSnapshot.child("organizerName").getValue() != null){
                    organizer_name = (String) dataSnapshot.child("organizerName").getValue();
                }
                else
                {
                    viewEventInfo_user_textView.setVisibility(View.GONE);
                    findViewById(R.id.viewEventInfo_user_icon).setVisibility(View.GONE);
                }

                // Joins each date with its time using ", " as the separator.
                String 
                        startDateTime = applicationUtils.dateAndTimeFormate(event_start_date, event_start_time, ", "),
                        endDateTime = applicationUtils.dateAndTimeFormate(event_end_date, event_end_time, ", ");

                // set the prefix differently for all day event
                String dateTime_prefix = "";
                // An all-day event has the same start and end date, starts at "00:00" and ends at
                // "23:59". For example, equal dates with "00:00"/"23:59" give "Entire day\n<start>
                // to\n<end>", while "09:00" as the start gives just "<start> to\n<end>". Start
                // date and both times must be non-null to reach this test.
                if(event_start_date.equals(event_end_date) && event_start_time.equals("00:00") && event_end_time.equals("23:59")){
                    dateTime_prefix = "Entire day\n";
                }

                //Title of the event
                collapsingToolbar.setTitle(event_eventName);

                //Event user name
                viewEventInfo_user_textView.setText(organizer_name);

                //Event start date and end date
                viewEventInfo_date_textView.setText(
                        dateTime_prefix + startDateTime + " to\n" +
                                endDateTime
                );

                //Data in the event (users/guests, likes and comments)
                final String event_user_likes = (String) dataSnapshot.child("userLikes").getValue();
                // These raw strings are captured by the click handlers below and forwarded
                // unchanged to the list screens.
                final String event_user_comments = (String) dataSnapshot.child("userComments").getValue();
                // Defaults to an empty array so that, without a Guests value, the users click
                // handler below sends "".
                String[] guests_ids = {};
                // Guests is held as one string rather than a child list, so it is parsed by hand
                // below.
                String guests = ((String) dataSnapshot.child("Guests").getValue());
                String guests_temp = "";
                if(guests != null) {
                    // Quotes and spaces are removed, then the first and last characters (the
                    // brackets) are cut off and the rest is split on commas. "[\"a\", \"b\"]"
                    // becomes "[a,b]", then "a,b", then {"a","b"}, which shows "2 users". A bare
                    // "[]" leaves "", and "".split(",") returns one empty element, which shows "1
                    // user".
                    guests_temp = guests.replaceAll("\"", "");
                    guests_temp = guests_temp.replaceAll(" ", "");
                    //get the string of guests into an array of guests id
                    guests_ids = guests_temp.substring(1, guests_temp.length() - 1).split(",");
                    // Singular only for exactly one id; every other count gets the plural.
                    if (guests_ids.length == 1){
                        viewEventInfo_users_textView.setText(guests_ids.length + " user");
                    }
                    else{
                        viewEventInfo_users_textView.setText(guests_ids.length + " users");
                    }
                }
                else{
                    viewEventInfo_users_textView.setText("0 user");
                    // Clears the guest card and sets its height to 0 so it takes no space when
                    // there are no guests.
                    guestsListCardView.removeAllViews();
                    guestsListCardView.getLayoutParams().height = 0;
                }


                // Likes go through the same strip-and-split as guests, but "[first]" is tested
                // against the raw value to show zero. "[u1, u2, u3]" gives three ids and "3
                // likes". For "[first]" the split still yields {"first"}, but that array is not
                // used.
                String events_temp = event_user_likes.replaceAll("\"","");
                events_temp = events_temp.replaceAll(" ","");
                String[] likes_ids = events_temp.substring(1, events_temp.length()-1).split(",");
                if(event_user_likes.equals("[first]")){
                    viewEventInfo_likes_textView.setText( "0 like");
                }
                else{
                    if(likes_ids.length == 1){
                        viewEventInfo_likes_textView.setText( likes_ids.length + " like");
                    }
                    else {
                        viewEventInfo_likes_textView.setText(likes_ids.length + " likes");
                    }

                }
                // Comments use the same format and the same "[first]" rule as likes. "[c1]" gives
                // "1 comment".
                events_temp = event_user_comments.replaceAll("\"","");
                events_temp = events_temp.replaceAll(" ","");
                String[] comments_ids = events_temp.substring(1, events_temp.length()-1).split(",");
                if(event_user_comments.equals("[first]")){
                    viewEventInfo_comments_textView.setText("0 comment");
                }
                else{
                    if(comments_ids.length == 1){
                        viewEventInfo_comments_textView.setText(comments_ids.length + " comment");
                    }
                    else {
                        viewEventInfo_comments_textView.setText(comments_ids.length + " comments");
                    }

                }

                //Possibility for every user to see the users, likes and comments list
                    viewEventInfo_likes_linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the raw likes string, not the parsed ids, to the likes
                            // screen.
                            Intent eventLikes_intent = new Intent(ViewEventInfoActivity.this, EventLikesActivity.class);
                            eventLikes_intent.putExtra("event_likes", event_user_likes);
                            startActivity(eventLikes_intent);
                        }
                    });
                    viewEventInfo_comments_linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The comments screen receives both the raw comment string and the
                            // event key.
                            Intent eventComments_intent = new Intent(ViewEventInfoActivity.this, EventCommentsActivity.class);
                            eventComments_intent.putExtra("event_comments", event_user_comments);
                            eventComments_intent.putExtra("event_fireBaseKey", event_fireBaseKey);
                            startActivity(eventComments_intent);
                        }
                    });
                // guests_ids is reassigned above, so the anonymous class below needs this final
                // copy to capture it.
                final String[] final_guests_ids = guests_ids;
                viewEventInfo_users_textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent users_intent = new Intent(ViewEventInfoActivity.this, EventUsersActivity.class);
                        String final_guests;
                        // With no parsed guests, an empty string is sent. Otherwise the raw Guests
                        // value is read again from the snapshot captured by this callback.
                        if(final_guests_ids.length == 0){
                            final_guests = "";
                        }
                        else{
                            final_guests = ((String) dataSnapshot.child("Guests").getValue());
                        }

                        users_intent.putExtra("event_users", final_guests);
                        startActivity(users_intent);
                    }
                });

                //Event location address
                if(event_location != null) {
                    // JavaScript is turned off and UTF-8 is declared both in the settings and in
                    // the page's meta tag.
                    WebSettings webSettings = viewEventInfo_desc_webView.getSettings();
                    webSettings.setDefaultTextEncodingName("utf-8");
                    webSettings.setJavaScriptEnabled(false);
                    String mime = "text/html; charset=UTF-8";
                    String encoding = "utf-8";
                    // event_location is inserted into the body as HTML markup as it is, and the
                    // style caps any iframe at the page width.
                    String content =
                            "<!DOCTYPE html> <html lang=\"en\"> <head> <meta charset=\"UTF-8\"> <title>Google Map</title> <style type=\"text/css\">" +
                                    "iframe{max-width:100%;}</style>" +
                                    "</head><body style=\"margin: 0 auto;\">" + event_location + "</body></html>";
                    // A null base URL means relative links in the fragment have no base to resolve
                    // against.
                    viewEventInfo_desc_webView.loadDataWithBaseURL(null, content, mime, encoding, null);
                    // The location label is shown or hidden by whether a location exists,
                    // independent of the description.
                    viewEventInfo_location_textView.setVisibility(View.VISIBLE);
                }
                else{
                    viewEventInfo_location_textView.setVisibility(View.GONE);
                }

                //Event description
                if(event_desc != null) {
                    // When a description exists, this load replaces the location-only page loaded
                    // just above with location plus description. When it does not, the
                    // location-only page remains.
                    WebSettings webSettings = viewEventInfo_desc_webView.getSettings();
                    webSettings.setDefaultTextEncodingName("utf-8");
                    webSettings.setJavaScriptEnabled(false);
                    String mime = "text/html; charset=UTF-8";
                    String encoding = "utf-8";
                    String content =
                            "<!DOCTYPE html> <html lang=\"en\"> <head> <meta charset=\"UTF-8\"> <title>Google Map</title> <style type=\"text/css\">" +
                                    "iframe{max-width:100%;}</style>" +
                                    "</head><body style=\"margin: 0 auto;\">" + (event_location != null ? event_location : "") + event_desc + "</body></html>";
                    viewEventInfo_desc_webView.loadDataWithBaseURL(null, content, mime, encoding, null);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // addValueEventListener keeps the listener attached until onStop removes it.
        mDatabase.addValueEventListener(eventListener);

    }

    @Override
    public void onStop(){
        super.onStop();
        // Removes the same instance stored in onStart, so each start/stop pair adds and removes
        // exactly one listener.
        mDatabase.removeEventListener(eventListener);
    }

    //Event images (gallery)
    public static class ImageItemViewHolder extends RecyclerView.ViewHolder {
        public ImageItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks up the image view inside the item layout on each call and hands the URL to
         * Picasso, which loads the image asynchronously into it.
         */
        public void setImage(Context ctx, String image) {
            ImageView event_image;
            event_image = itemView.findViewById(R.id.itemImage_image_imageView);
            Picasso.with(ctx).load( image).into(event_image);
        }
    }

    /**
     * Opens the comment screen for this event by forwarding its key.
     */
    public void viewEvent_commentButtonClicked(){
        Intent viewEvent_comment_intent = new Intent(this, CommentActivity.class);
        viewEvent_comment_intent.putExtra("event_fireBaseKey",event_fireBaseKey);
        startActivity(viewEvent_comment_intent);
    }

    /**
     * Toggles the signed-in user's like. A first read of userLikes decides whether the uid is
     * present; a second read of the same node then rewrites it without the uid or with it
     * appended, and finally every linked post gets the same change. Nothing happens unless a user
     * is signed in and userLikes has a value.
     */
    public void viewEvent_favButtonClicked(){
        // Read from the database
        mDatabase.child("userLikes").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String micro_blog_user_likes_string;
                String[] micro_blog_user_likes_array;
                // getValue().toString() is used as is here, so this presence test does not strip
                // quotes the way the count display does.
                if (mAuth.getCurrentUser() != null && dataSnapshot != null && dataSnapshot.getValue() != null) {
                    micro_blog_user_likes_string = dataSnapshot.getValue().toString();
                    micro_blog_user_likes_array = micro_blog_user_likes_string.substring(1, micro_blog_user_likes_string.length()-1).split(",");

                    String user_id = mAuth.getCurrentUser().getUid();
                    Boolean user_id_exists = false;
                    // Scans the whole array with no early exit; spaces are removed so entries
                    // after ", " still match the uid.
                    for(int a=0 ; a<micro_blog_user_likes_array.length ; a++){
                        micro_blog_user_likes_array[a] = micro_blog_user_likes_array[a].replace(" ","");
                        if(micro_blog_user_likes_array[a].equals(user_id)){
                            user_id_exists = true;
                        }
                    }
                    // The uid is present, so it is removed from the event and then from every
                    // linked post.
                    if(user_id_exists){
                        mDatabase.child("userLikes").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The likes are read again rather than reusing the value from the
                                // presence check.
                                if(dataSnapshot != null && dataSnapshot.getValue() != null) {
                                    //Get the value and put into an array of data
                                    String micro_blog_user_likes_string = dataSnapshot.getValue().toString();
                                    String[] micro_blog_user_likes_array = micro_blog_user_likes_string.substring(1, micro_blog_user_likes_string.length()-1).split(",");

                                    // Rebuilds the list from every entry that is not the uid,
                                    // comma-joined. "[u1, me, u2]" becomes "u1,u2", which is
                                    // written as "[u1,u2]"; "[me]" leaves nothing, so "[first]" is
                                    // written to mark the list empty. Both branches of the
                                    // first-element test write the same value.
                                    String removed_users_string = "";
                                    for(int a=0 ; a<micro_blog_user_likes_array.length ; a++){
                                        micro_blog_user_likes_array[a] = micro_blog_user_likes_array[a].replace(" ","");
                                        if(!micro_blog_user_likes_array[a].equals(mAuth.getCurrentUser().getUid())){
                                            if(removed_users_string.length() != 0){
                                                removed_users_string += ",";
                                            }
                                            removed_users_string += micro_blog_user_likes_array[a];
                                        }

                                    }
                                    //If there are strings to keep
                                    if(removed_users_string.length() != 0){
                                        if(micro_blog_user_likes_array[0].equals(mAuth.getCurrentUser().getUid()))
                                            mDatabase.child("userLikes").setValue("[" + removed_users_string + "]");
                                        else
                                        mDatabase.child("userLikes").setValue("[" + removed_users_string + "]");
                                    }
                                    else{
                                        mDatabase.child("userLikes").setValue("[first]");
                                    }
                                }

                                // The posts scan runs after the event write is issued, whether or
                                // not the event's likes were rewritten. It reads all of Posts once
                                // and then each post again through its own reference.
                                mDatabasePosts.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(final DataSnapshot posts_dataSnapshot) {
                                        for (DataSnapshot snapshot : posts_dataSnapshot.getChildren()) {
                                            final DatabaseReference currentUserDB = snapshot.getRef();
                                            currentUserDB.addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot posts_dataSnapshot2) {
                                                    // A post counts as linked when the text of its
                                                    // eventPosts value contains the event key as a
                                                    // substring.
                                                    if (posts_dataSnapshot2.child("eventPosts").getValue() != null)
                                                        if (posts_dataSnapshot2.child("eventPosts").getValue().toString().contains(event_fireBaseKey)) {
                                                            currentUserDB.child("userLikes").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot posts_dataSnapshot3) {
                                                                    if (posts_dataSnapshot3 != null && posts_dataSnapshot3.getValue() != null) {
                                                                        //Get the value and put into an array of data
                                                                        String micro_blog_user_likes_string = posts_dataSnapshot3.getValue().toString();
                                                                        String[] micro_blog_user_likes_array = micro_blog_user_likes_string.substring(1, micro_blog_user_likes_string.length() - 1).split(",");

                                                                        // Applies the same removal rule to the post's own
                                                                        // userLikes, writing "[first]" when the uid was its
                                                                        // only entry.
                                                                        String removed_users_string = "";
                                                                        for (int a = 0; a < micro_blog_user_likes_array.length; a++) {
                                                                            micro_blog_user_likes_array[a] = micro_blog_user_likes_array[a].replace(" ", "");
                                                                            if (!micro_blog_user_likes_array[a].equals(mAuth.getCurrentUser().getUid())) {
                                                                                if (removed_users_string.length() != 0) {
                                                                                    removed_users_string += ",";
                                                                                }
                                                                                removed_users_string += micro_blog_user_likes_array[a];
                                                                            }

                                                                        }
                                                                        //If there are strings to keep
                                                                        if (removed_users_string.length() != 0) {
                                                                            if (micro_blog_user_likes_array[0].equals(mAuth.getCurrentUser().getUid()))
                                                                                currentUserDB.child("userLikes").setValue("[" + removed_users_string + "]");
                                                                            else
                                                                                currentUserDB.child("userLikes").setValue("[" + removed_users_string + "]");
                                                                        } else {
                                                                            currentUserDB.child("userLikes").setValue("[first]");
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(DatabaseError posts_databaseError) {
                                                                    // Failures are only logged under fixed tags; no
                                                                    // state is rolled back and the user is not notified.
                                                                    Log.w("posts_databaseError", "loadPost:onCancelled ", posts_databaseError.toException());
                                                                    Log.v("TAG3", posts_databaseError.getMessage());
                                                                    Log.v("TAG4", posts_databaseError.getDetails());
                                                                }
                                                            });

                                                        }

                                                }

                                                @Override
                                                public void onCancelled(DatabaseError posts_databaseError) {
                                                    Log.w("posts_databaseError", "loadPost:onCancelled ", posts_databaseError.toException());
                                                    Log.v("TAG3", posts_databaseError.getMessage());
                                                    Log.v("TAG4", posts_databaseError.getDetails());
                                                }
                                            });


                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError posts_databaseError) {
                                        Log.w("posts_databaseError", "loadPost:onCancelled ", posts_databaseError.toException());
                                        Log.v("TAG3", posts_databaseError.getMessage());
                                        Log.v("TAG4", posts_databaseError.getDetails());
                                    }
                                });


                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.w("databaseError", "loadPost:onCancelled ", databaseError.toException());
                                Log.v("TAG3",databaseError.getMessage());
                                Log.v("TAG4",databaseError.getDetails());
                            }
                        });
                    }
                    else{
                        // The uid is absent, so it is appended to the event and then to every
                        // linked post.
                        mDatabase.child("userLikes").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot != null && dataSnapshot.getValue() != null) {
                                    //Get the value and put into an array of data
                                    String micro_blog_user_likes_string = dataSnapshot.getValue().toString();
                                    // Only the brackets and spaces are removed here, leaving the
                                    // inner list as text, for example "u1,u2" or "first".
                                    micro_blog_user_likes_string = micro_blog_user_likes_string.substring(1, micro_blog_user_likes_string.length()-1).replace(" ","");

                                    //If there are strings to keep
                                    if(!micro_blog_user_likes_string.equals("") && !micro_blog_user_likes_string.equals("first")){
                                        // "[u1,u2]" becomes "[u1,u2,me]". An inner value of
                                        // "first" or an empty one is replaced by "[me]", so the
                                        // "[first]" marker never sits next to a real id.
                                        mDatabase.child("userLikes").setValue("[" + micro_blog_user_likes_string + "," + mAuth.getCurrentUser().getUid() + "]");
                                    }
                                    else{
                                        //Add one only user'id to the array
                                        mDatabase.child("userLikes").setValue("[" + mAuth.getCurrentUser().getUid() + "]");
                                    }
                                }

                                // Same post scan and substring match as the removal path, but each
                                // linked post gets the uid appended with the same rule as the
                                // event.
                                ValueEventListener eventListener2 = new ValueEventListener() {
                                    @Override
                                    public void onDataChange(final DataSnapshot posts_dataSnapshot) {
                                        for (DataSnapshot snapshot : posts_dataSnapshot.getChildren()) {
                                            final DatabaseReference currentUserDB = snapshot.getRef();
                                            currentUserDB.addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot posts_dataSnapshot2) {
                                                    if (posts_dataSnapshot2.child("eventPosts").getValue() != null)
                                                        if (posts_dataSnapshot2.child("eventPosts").getValue().toString().contains(event_fireBaseKey)) {
                                                            currentUserDB.child("userLikes").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot posts_dataSnapshot3) {
                                                                    if (posts_dataSnapshot3 != null && posts_dataSnapshot3.getValue() != null) {
                                                                        //Get the value and put into an array of data
                                                                        String micro_blog_user_likes_string = posts_dataSnapshot3.getValue().toString();
                                                                        micro_blog_user_likes_string = micro_blog_user_likes_string.substring(1, micro_blog_user_likes_string.length() - 1).replace(" ", "");

                                                                        //If there are strings to keep
                                                                        if (!micro_blog_user_likes_string.equals("") && !micro_blog_user_likes_string.equals("first")) {
                                                                            currentUserDB.child("userLikes").setValue("[" + micro_blog_user_likes_string + "," + mAuth.getCurrentUser().getUid() + "]");
                                                                        } else {
                                                                            //Add one only user'id to the array
                                                                            currentUserDB.child("userLikes").setValue("[" + mAuth.getCurrentUser().getUid() + "]");
                                                                        }
                                                                    }

                                                                }

                                                                @Override
                                                                public void onCancelled(DatabaseError posts_databaseError) {
                                                                    Log.w("posts_databaseError", "loadPost:onCancelled ", posts_databaseError.toException());
                                                                    Log.v("TAG3", posts_databaseError.getMessage());
                                                                    Log.v("TAG4", posts_databaseError.getDetails());
                                                                }
                                                            });

                                                        }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError posts_databaseError) {
                                                    Log.w("posts_databaseError", "loadPost:onCancelled ", posts_databaseError.toException());
                                                    Log.v("TAG3", posts_databaseError.getMessage());
                                                    Log.v("TAG4", posts_databaseError.getDetails());
                                                }
                                            });


                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError posts_databaseError) {
                                        Log.w("posts_databaseError", "loadPost:onCancelled ", posts_databaseError.toException());
                                        Log.v("TAG3", posts_databaseError.getMessage());
                                        Log.v("TAG4", posts_databaseError.getDetails());
                                    }
                                };
                                // Started from inside the event's read callback, so the post scan
                                // always follows the event update being issued.
                                mDatabasePosts.addListenerForSingleValueEvent(eventListener2);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.w("databaseError", "loadPost:onCancelled ", databaseError.toException());
                                Log.v("TAG3",databaseError.getMessage());
                                Log.v("TAG4",databaseError.getDetails());
                            }
                        });

                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // If the first read fails, nothing is written anywhere.
                Log.w("updateLikesData", "loadPost:onCancelled ", databaseError.toException());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored so the live data listener can pass the menu to checkUserRight once it exists.
        this.menu = menu;

        //only allow the user to edit the micro blog, if he is the organizer of that micro blog
        mDatabase.child("userId").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(mAuth.getCurrentUser() != null){
                    if((dataSnapshot != null) && (dataSnapshot.getValue() != null) && (dataSnapshot.getValue().equals(mAuth.getCurrentUser().getUid()))){
                        //allow to edit the post
                        menu.findItem(R.id.menuViewEventInfo_menu_item).setVisible(true);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_event_info, menu);

        // The favourite tint is only looked up when the inflated menu contains this item.
        MenuItem menuViewEventInfo_fav_item = menu.findItem(R.id.menuViewEventInfo_fav_item);
        if(menuViewEventInfo_fav_item != null){
            // Read from the database
            mDatabase.child("userLikes").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String micro_blog_user_likes_string;
                    String[] micro_blog_user_likes_array;
                    boolean user_id_exists = false;
                    // Same parsing as the toggle, but it stops at the first match. A missing user
                    // or missing likes leaves user_id_exists false, so the icon is tinted white.
                    if(mAuth.getCurrentUser() != null && dataSnapshot != null && dataSnapshot.getValue() != null) {
                        micro_blog_user_likes_string = dataSnapshot.getValue().toString();
                        micro_blog_user_likes_array = micro_blog_user_likes_string.substring(1, micro_blog_user_likes_string.length()-1).split(",");

                        String user_id = mAuth.getCurrentUser().getUid();
                        for(int a=0 ; a<micro_blog_user_likes_array.length ; a++){
                            micro_blog_user_likes_array[a] = micro_blog_user_likes_array[a].replace(" ","");
                            if(micro_blog_user_likes_array[a].equals(user_id)){
                                user_id_exists = true;
                                break;
                            }
                        }
                    }
                    // Red marks an existing like and white marks none; this is set once per menu
                    // creation from a single read.
                    if(user_id_exists){
                        //if the user has liked
                        applicationUtils.tintMenuIcon(ViewEventInfoActivity.this, menuViewEventInfo_fav_item, android.R.color.holo_red_light);
                    }
                    else{
                        //if the user hasn't yet liked
                        applicationUtils.tintMenuIcon(ViewEventInfoActivity.this, menuViewEventInfo_fav_item, android.R.color.white);
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.w("databaseError", "loadPost:onCancelled ", databaseError.toException());
                }
            });
        }
        return true;
    }



    /**
     * Wraps the icon with DrawableCompat so the tint also applies on older platform versions,
     * resolves the colour resource through the context, and puts the wrapped drawable back on the
     * item. The item must already have an icon.
     */
    public static void tintMenuIcon(Context context, MenuItem item, @ColorRes int color) {
        Drawable normalDrawable = item.getIcon();
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
        DrawableCompat.setTint(wrapDrawable, context.getResources().getColor(color));

        item.setIcon(wrapDrawable);
    }


    /**
     * Routes the comment item to the comment screen and the favourite item to the like toggle; any
     * other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menuViewEventInfo_comment_item:
                viewEvent_commentButtonClicked();
                return true;
            case R.id.menuViewEventInfo_fav_item:
                viewEvent_favButtonClicked();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
