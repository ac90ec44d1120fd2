/*
 * Shows one event, chosen by the "event_fireBaseKey" intent extra, from the Realtime Database node
 * Events/<key>, and keeps the screen in step with it while the activity is started. onCreate
 * resolves the database references and views; onStart attaches a value listener whose onDataChange
 * fills the title, image, date, privacy badge, counts, HTML description, organizer name, the post
 * and guest galleries and the map, and re-wires click handlers on every update. onStop detaches
 * that listener and both gallery adapters. The options menu reads userLikes to tint the favourite
 * icon, adds an Edit item for the event's owner, and the favourite item toggles the user's uid
 * under userLikes.
 */
package com.weldeza.uponevent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Every field assigned in onCreate is read by the listener built in onStart, which the activity
 * lifecycle always runs afterwards.
 */
public class ViewEventInfoActivity extends AppCompatActivity {

    /**
     * Points at Events/<key>; all reads and writes of the event and its children (userLikes,
     * comments, posts, usersInEvent, userId) go through it.
     */
    private DatabaseReference mDatabase;
    /**
     * Posts and Users roots, used to resolve the bare keys listed under the event into full
     * records.
     */
    private DatabaseReference mDatabasePosts;
    private DatabaseReference mUsersDatabase;
    /**
     * Rebuilt on each update, and only when the matching child exists.
     */
    private DatabaseReference mDatabase_eventPosts;
    private DatabaseReference mDatabase_eventGuests;

    private FirebaseAuth mAuth;

    private ApplicationUtils applicationUtils;
    /**
     * Read once from the launching intent and passed on to the comment, like-list, full-screen
     * image and edit screens.
     */
    private String event_fireBaseKey;

    private ImageView viewEventInfo_eventImage;
    private TextView viewEventInfo_user_textView;
    private TextView viewEventInfo_location_textView;
    private TextView viewEventInfo_date_textView;
    private TextView viewEventInfo_users_textView;
    private ImageView viewEventInfo_users_icon;
    private TextView viewEventInfo_likes_textView;
    private LinearLayout viewEventInfo_likes_linearLayout;
    private TextView viewEventInfo_comments_textView;
    private LinearLayout viewEventInfo_comments_linearLayout;
    private WebView viewEventInfo_desc_webView;

    /**
     * Stays null until the first onMapReady; onDataChange uses that to choose between requesting
     * the map and reconfiguring the one it has.
     */
    private GoogleMap googleMap;
    private CardView postsListCardView;
    private RecyclerView mImagesList;
    private CardView guestsListCardView;
    private RecyclerView mGuestsList;

    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Held so viewEvent_favButtonClicked can find the favourite item; it is only set once
     * onCreateOptionsMenu has run.
     */
    private Menu menu;

    // Attached from onStart to onStop, and the galleries' adapters until they are replaced.
    private ValueEventListener eventListener;
    /**
     * FBRA feeds the posts gallery and FBRAU the guests gallery.
     */
    private FirebaseRecyclerAdapter<Boolean, ImageItemViewHolder> FBRA;
    private FirebaseRecyclerAdapter<Boolean, ImageItemViewHolder> FBRAU;


    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_view_event_info);

        Intent intent = getIntent();
        event_fireBaseKey = intent.getStringExtra("event_fireBaseKey");
        // Every other event reference is a child of this one, so the key must be present in the
        // intent before anything else works.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("Events").child(event_fireBaseKey);
        mDatabasePosts = FirebaseDatabase.getInstance().getReference().child("Posts");
        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users");
        mAuth = FirebaseAuth.getInstance();
        applicationUtils = new ApplicationUtils();

        Toolbar toolbar = findViewById(R.id.viewEventInfo_toolbar_toolbar);
        setSupportActionBar(toolbar);
        // No up arrow is shown on the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        collapsingToolbar = findViewById(R.id.viewEventInfo_collapsingToolbar_collapsingToolbarLayout);
        // Colour used once the toolbar collapses, and a separate one behind the status bar.
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.colorPrimary));
        collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.cardview_light_background));

        viewEventInfo_eventImage = findViewById(R.id.viewEventInfo_eventImage);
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
        mImagesList = findViewById(R.id.viewEventInfo_galley_recyclerView);
        // Both galleries scroll sideways, left to right, not reversed.
        mImagesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Tells the RecyclerView that adapter changes never change its own size, so it can skip a
        // full relayout.
        mImagesList.setHasFixedSize(true);
        mImagesList.setNestedScrollingEnabled(true);

        guestsListCardView = findViewById(R.id.viewEventInfo_guestsGalley_cardView);
        mGuestsList = findViewById(R.id.viewEventInfo_guestsGalley_recyclerView);
        mGuestsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mGuestsList.setHasFixedSize(true);
        mGuestsList.setNestedScrollingEnabled(true);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Firebase calls this once with the current value and again on every change under
        // Events/<key>, so all the steps below run repeatedly; that is why adapters are replaced,
        // the map cleared and click handlers set again each time.
        eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final EventModel event = dataSnapshot.getValue(EventModel.class);
                // A deleted event leaves the screen as it was.
                if (event == null) {
                    return;
                }
                collapsingToolbar.setTitle(event.getTitle());
                // Passes the event key rather than a post key to the full-screen image screen.
                collapsingToolbar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent viewEventInfo_imageFullScreen = new Intent(ViewEventInfoActivity.this, ImageFullScreenActivity.class);
                        viewEventInfo_imageFullScreen.putExtra("event_fireBaseKey", event_fireBaseKey);
                        ViewEventInfoActivity.this.startActivity(viewEventInfo_imageFullScreen);
                    }
                });

                Picasso.with(getApplicationContext()).load(event.getImage()).into(viewEventInfo_eventImage);
                viewEventInfo_location_textView.setText(event.getLocationName());
                // Day/month/year in the device time zone; for example a timestamp of 86400000 ms
                // shown in UTC gives 02/01/1970.
                SimpleDateFormat sfd = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
                // The stored timestamp is treated as milliseconds since the epoch, which is what
                // Date(long) expects.
                String dateTimeString = sfd.format(new Date(event.getEventTimestamp()));
                viewEventInfo_date_textView.setText(dateTimeString);

                // Public or private is decided only by whether usersInEvent exists; Firebase
                // stores no empty nodes, so removing the last guest makes the event read as
                // public.
                if( !dataSnapshot.hasChild("usersInEvent") ) {
                    viewEventInfo_users_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_lock_open_white_35dp));
                    viewEventInfo_users_textView.setText(getResources().getString(R.string.Public_event));
                } else {
                    viewEventInfo_users_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_lock_outline_black_35dp));
                    viewEventInfo_users_textView.setText(getResources().getString(R.string.Private_event));
                }

                // Defaults to 0 when there are no comments; the click handler is attached only
                // once comments exist, and a handler attached by an earlier update stays on the
                // view.
                long numComments = 0;
                if (dataSnapshot.hasChild("comments")) {
                    numComments = dataSnapshot.child("comments").getChildrenCount();
                    viewEventInfo_comments_linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent viewEventInfo_comment_intent = new Intent(ViewEventInfoActivity.this, CommentActivity.class);
                            viewEventInfo_comment_intent.putExtra("event_fireBaseKey", event_fireBaseKey);
                            ViewEventInfoActivity.this.startActivity(viewEventInfo_comment_intent);
                        }
                    });
                }
                // With three comments the text becomes "3 " followed by the Comments string.
                viewEventInfo_comments_textView.setText(numComments + " "+ getResources().getString(R.string.Comments));

                // Same scheme as comments: counts the uids under userLikes, and only a non-empty
                // list opens UserListActivity.
                long numLikes = 0;
                if (dataSnapshot.hasChild("userLikes")) {
                    numLikes = dataSnapshot.child("userLikes").getChildrenCount();
                    viewEventInfo_likes_linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent viewEventInfo_userList_intent = new Intent(ViewEventInfoActivity.this, UserListActivity.class);
                            viewEventInfo_userList_intent.putExtra("event_fireBaseKey", event_fireBaseKey);
                            ViewEventInfoActivity.this.startActivity(viewEventInfo_userList_intent);
                        }
                    });
                }
                viewEventInfo_likes_textView.setText(numLikes + " "+ getResources().getString(R.string.Like));

                // The CSS prefix scales images and iframes to the WebView's width; the description
                // is appended unchanged, so it is rendered as HTML.
                String html_data = "<style>img{max-width:100%;height:auto;} iframe{width:100%;}</style> ";
                html_data += event.getDesc();
                viewEventInfo_desc_webView.getSettings().setBuiltInZoomControls(true);
                // Transparent so the card behind shows through; the chrome client lets embedded
                // content such as iframes run in the page.
                viewEventInfo_desc_webView.setBackgroundColor(Color.TRANSPARENT);
                viewEventInfo_desc_webView.setWebChromeClient(new WebChromeClient());
                // With a null base URL the text is not URL-decoded, so '%' and '#' stay as written.
                viewEventInfo_desc_webView.loadDataWithBaseURL(null, html_data, "text/html", "UTF-8", null);

                // Organizer name comes from a one-off read of Users/<userId>; with no userId the
                // previous text is kept.
                if (event.getUserId() != null) {
                    mUsersDatabase.child(event.getUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            UserModel user = dataSnapshot.getValue(UserModel.class);
                            viewEventInfo_user_textView.setText(user.getUsername());
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }

                // Releases the previous adapter's database listeners before a new one is built, so
                // each update leaves only one adapter listening on posts.
                if (FBRA != null) FBRA.cleanup();
                // The gallery card is shown only while the event has a posts child.
                if (dataSnapshot.hasChild("posts")) {
                    postsListCardView.setVisibility(View.VISIBLE);
                    mDatabase_eventPosts = mDatabase.child("posts");
                    // Children under posts are key-to-true pairs; the Boolean value is ignored and
                    // only the key, read through getRef(position).getKey(), is used.
                    FBRA = new FirebaseRecyclerAdapter<Boolean, ImageItemViewHolder>(Boolean.class, R.layout.item_image, ImageItemViewHolder.class, mDatabase_eventPosts) {

                        // Assign values to the views of the item_image layout
                        @Override
                        protected void populateViewHolder(final ImageItemViewHolder viewHolder, final Boolean model, int position) {
                            final String post_fireBaseKey = getRef(position).getKey();

                            // Each bind starts its own one-off read of Posts/<key>, and the image
                            // is set when that read returns.
                            mDatabasePosts.child(post_fireBaseKey).addListenerForSingleValueEvent(new ValueEventListener() {

                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    final PostModel post = dataSnapshot.getValue(PostModel.class);
                                    // A key whose post no longer exists leaves the row's image as
                                    // it was.
                                    if( post != null) {
                                        viewHolder.setImage(getApplicationContext(), post.getImage());
                                        viewHolder.itemView.findViewById(R.id.itemImage_image_imageView).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent viewEventInfo_imageFullScreen_Intent = new Intent(ViewEventInfoActivity.this, ImageFullScreenActivity.class);
                                                // Here the full-screen screen gets a post key
                                                // instead of the event key.
                                                viewEventInfo_imageFullScreen_Intent.putExtra("post_fireBaseKey", post_fireBaseKey);
                                                ViewEventInfoActivity.this.startActivity(viewEventInfo_imageFullScreen_Intent);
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
                    mImagesList.setAdapter(FBRA);
                } else {
                    postsListCardView.setVisibility(View.GONE);
                }

                // Same replace-then-rebuild pattern as the posts gallery, over usersInEvent.
                if (FBRAU != null) FBRAU.cleanup();
                if (dataSnapshot.hasChild("usersInEvent")) {
                    guestsListCardView.setVisibility(View.VISIBLE);
                    mDatabase_eventGuests = mDatabase.child("usersInEvent");
                    FBRAU = new FirebaseRecyclerAdapter<Boolean, ImageItemViewHolder>(Boolean.class, R.layout.item_image, ImageItemViewHolder.class, mDatabase_eventGuests) {

                        // Assign values to the views of the item_image layout
                        @Override
                        protected void populateViewHolder(final ImageItemViewHolder viewHolder, final Boolean model, int position) {
                            // The key under usersInEvent is a user id, resolved against Users.
                            final String user_fireBaseKey = getRef(position).getKey();

                            mUsersDatabase.child(user_fireBaseKey).addListenerForSingleValueEvent(new ValueEventListener() {

                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    final UserModel user = dataSnapshot.getValue(UserModel.class);
                                    if( user != null) {
                                        viewHolder.setImage(getApplicationContext(), user.getImage());
                                        viewHolder.itemView.findViewById(R.id.itemImage_image_imageView).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Tapping a guest's picture opens their profile by
                                                // key.
                                                Intent viewEventInfo_viewUser_Intent = new Intent(ViewEventInfoActivity.this, ViewUserActivity.class);
                                                viewEventInfo_viewUser_Intent.putExtra("user_fireBaseKey", user_fireBaseKey);
                                                ViewEventInfoActivity.this.startActivity(viewEventInfo_viewUser_Intent);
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
                    mGuestsList.setAdapter(FBRAU);
                } else {
                    guestsListCardView.setVisibility(View.GONE);
                }

                // The first update asks the fragment for the map asynchronously; the callback
                // keeps the event of that update, so its coordinates are the ones used. Later
                // updates clear the existing map and configure it again with the new coordinates.
                if (googleMap == null) {
                    MapFragment mapFragment = (MapFragment) (ViewEventInfoActivity.this.getFragmentManager()
                            .findFragmentById(R.id.viewEventInfo_map_fragment));
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap gMap) {
                            googleMap = gMap;
                            // The toast is the only feedback when no map is delivered; googleMap
                            // stays null, so the next update asks again.
                            if(googleMap==null) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Map_cannot_be_created), Toast.LENGTH_SHORT).show();
                            } else {
                                // The map returned by configStaticMap replaces the field, so later
                                // updates reconfigure that one.
                                googleMap = ApplicationUtils.configStaticMap(ViewEventInfoActivity.this, googleMap, event.getLatitude() , event.getLongitude() );
                            }
                        }
                    });
                } else {
                    googleMap.clear();
                    googleMap = ApplicationUtils.configStaticMap(ViewEventInfoActivity.this, googleMap, event.getLatitude(), event.getLongitude());
                }

                // Builds a view intent whose destination parameter is "latitude,longitude", for
                // example 48.85,2.35, and leaves it to whichever app handles that URL.
                findViewById(R.id.viewEventInfo_mapNavigate_Button).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + event.getLatitude()+","+event.getLongitude()) );
                        startActivity(navigation);
                    }
                });

                // The button and the whole map layout below open MapsActivity with the same three
                // extras.
                findViewById(R.id.viewEventInfo_mapView_Button).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent viewEventInfo_maps_intent = new Intent(ViewEventInfoActivity.this, MapsActivity.class);
                        viewEventInfo_maps_intent.putExtra("latitude", event.getLatitude());
                        viewEventInfo_maps_intent.putExtra("longitude", event.getLongitude());
                        viewEventInfo_maps_intent.putExtra("locationName", event.getLocationName());
                        ViewEventInfoActivity.this.startActivity(viewEventInfo_maps_intent);
                    }
                });

                findViewById(R.id.viewEventInfo_map_linearLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent viewEventInfo_maps_intent = new Intent(ViewEventInfoActivity.this, MapsActivity.class);
                        viewEventInfo_maps_intent.putExtra("latitude", event.getLatitude());
                        viewEventInfo_maps_intent.putExtra("longitude", event.getLongitude());
                        viewEventInfo_maps_intent.putExtra("locationName", event.getLocationName());
                        ViewEventInfoActivity.this.startActivity(viewEventInfo_maps_intent);
                    }
                });
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Shows the database error text, such as a permission refusal, and leaves the
                // screen unchanged.
                Toast.makeText(getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        // Attached here and removed in onStop, so each start adds exactly one listener.
        mDatabase.addValueEventListener(eventListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must mirror onStart; without it a restart would add a second listener and every update
        // would be applied twice.
        mDatabase.removeEventListener(eventListener);
        // Stops the gallery adapters from listening while the activity is not visible;
        // onDataChange builds new ones after the next start.
        if (FBRA != null) FBRA.cleanup();
        if (FBRAU != null) FBRAU.cleanup();
    }



    // Holder for an item_image row
    public static class ImageItemViewHolder extends RecyclerView.ViewHolder {

        public ImageItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Loads the image URL into the row's single ImageView through Picasso, which handles
         * fetching and caching off the main thread.
         */
        public void setImage(Context ctx, String image) {
            ImageView event_image = itemView.findViewById(R.id.itemImage_image_imageView);
            Picasso.with(ctx).load(image).into(event_image);
        }

    }

    /**
     * Opens comments from the menu; unlike the comments row it works even when the event has no
     * comments.
     */
    public void viewEvent_commentButtonClicked() {
        Intent viewEvent_comment_intent = new Intent(this, CommentActivity.class);
        viewEvent_comment_intent.putExtra("event_fireBaseKey", event_fireBaseKey);
        startActivity(viewEvent_comment_intent);
    }

    /**
     * Reads userLikes once: if the current uid is there it is removed and the icon turned white,
     * otherwise it is set to true and the icon turned red. The tint follows the value that was
     * read, not the result of the write.
     */
    public void viewEvent_favButtonClicked() {

        mDatabase.child("userLikes").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())){
                    mDatabase.child("userLikes").child(mAuth.getCurrentUser().getUid()).removeValue();
                    tintMenuIcon(ViewEventInfoActivity.this, menu.findItem(R.id.menuViewEventInfo_fav_item), android.R.color.white);
                } else {
                    mDatabase.child("userLikes").child(mAuth.getCurrentUser().getUid()).setValue(true);
                    tintMenuIcon(ViewEventInfoActivity.this, menu.findItem(R.id.menuViewEventInfo_fav_item), android.R.color.holo_red_dark);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Keeps the menu for later tinting, then starts two one-off reads whose callbacks change the
     * menu after this method has returned.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.menu = menu;

        mDatabase.child("userId").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String userId = dataSnapshot.getValue(String.class);
                // A null or different userId makes equals false, so only the event's owner gets
                // the Edit item.
                if( mAuth.getCurrentUser().getUid().equals( userId ) ) {
                    Intent viewEventInfo_editEvent_intent = new Intent(ViewEventInfoActivity.this, EditEventActivity.class);
                    viewEventInfo_editEvent_intent.putExtra("event_fireBaseKey", event_fireBaseKey);
                    // The item's id is Menu.NONE, so onOptionsItemSelected falls to super, which
                    // does not consume it, and the framework then starts the attached
                    // EditEventActivity intent.
                    menu.add(Menu.NONE, Menu.NONE, Menu.NONE, getResources().getString(R.string.Edit)).setIcon(R.drawable.ic_edit_white_35dp).setIntent(viewEventInfo_editEvent_intent).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Inflation happens synchronously here, so the inflated items always come before the Edit
        // item added by the callback.
        getMenuInflater().inflate(R.menu.menu_view_event_info, menu);
        final MenuItem menuViewEventInfo_fav_item = menu.findItem(R.id.menuViewEventInfo_fav_item);
        // The favourite item may be absent from the inflated menu, in which case no likes read is
        // made.
        if( menuViewEventInfo_fav_item != null ) {
            mDatabase.child("userLikes").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())){
                        tintMenuIcon(ViewEventInfoActivity.this, menuViewEventInfo_fav_item, android.R.color.holo_red_dark);
                    } else {
                        tintMenuIcon(ViewEventInfoActivity.this, menuViewEventInfo_fav_item, android.R.color.white);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        return true;
    }

    /**
     * mutate gives the icon its own drawable state so the tint does not spread to other users of
     * the same resource; DrawableCompat wrapping lets setTint work on older platform versions. The
     * color argument is a resource id, resolved here.
     */
    public static void tintMenuIcon(Context context, MenuItem item, @ColorRes int color) {
        Drawable normalDrawable = item.getIcon();
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable.mutate());
        DrawableCompat.setTint(wrapDrawable, context.getResources().getColor(color));

        item.setIcon(wrapDrawable);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Comment and favourite items are handled here; everything else, including the Edit item,
        // goes to the default handling.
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
