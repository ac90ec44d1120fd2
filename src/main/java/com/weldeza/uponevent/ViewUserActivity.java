/*
 * Shows one user's profile, chosen by the "user_fireBaseKey" intent extra: the name and picture
 * sit in a collapsing toolbar, and that user's posts fill a RecyclerView. onCreate builds the
 * database references and views. Each onStart attaches a live listener on the user node; on every
 * change it refreshes the header and, when the node has a "posts" child, reads the post keys once
 * through readPosts and installs a new PostsAdapter. Each PostItemViewHolder keeps its own live
 * listener on one post until the row is rebound or recycled. The options menu adds edit and
 * log-out items on the viewer's own profile, plus a follow toggle stored under the viewer's
 * "usersFollowed" node.
 */
package com.weldeza.uponevent;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * ViewUserActivity displays user information in a view format.
 * The user can select the 'UserInfo' option from the top bar menu that opens
 * 'ViewUserInfoActivity'.
 * Displays also the user's post list, represented in recyclerView
 *
 */

public class ViewUserActivity extends AppCompatActivity {

    //activity components
    private ImageView viewUser_userImage;
    private CollapsingToolbarLayout collapsingToolbar;
    private BottomNavigationView bottomNavigation;
    private LinearLayoutManager layoutManager;
    private RecyclerView mPostsList;
    /**
     * mDatabase is the viewed user's node, mUsersDatabase is the whole "Users" node and
     * mDataBase_posts is the "Posts" node; mDatabase_userPosts is assigned only inside the user
     * listener, just before readPosts reads it.
     */
    private DatabaseReference mDatabase, mDataBase_posts, mDatabase_userPosts, mUsersDatabase;
    private String user_fireBaseKey;
    private FirebaseAuth mAuth;
    /**
     * Index of the last tapped row, written by the row click listeners and read by
     * scrollToPosition when a new adapter is installed, so the list returns to that row after
     * another screen closes.
     */
    private int position;
    /**
     * Kept from onCreateOptionsMenu so the follow toggle can find its item again later; it stays
     * null until the options menu has been created.
     */
    private Menu menu;
    // Attached from onStart to onStop.
    private ValueEventListener userListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_user);
        Intent intent = getIntent();
        // The same key selects the user node read below and, in onCreateOptionsMenu, decides
        // whether the viewer is looking at their own profile.
        user_fireBaseKey = intent.getStringExtra("user_fireBaseKey");
        mDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child(user_fireBaseKey);
        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users");
        // Starting at 0 makes the first adapter show the top of the list.
        position = 0;
        mDataBase_posts = FirebaseDatabase.getInstance().getReference().child("Posts");
        mAuth = FirebaseAuth.getInstance();

        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // No up arrow is shown; leaving this screen goes through the bottom navigation or the back
        // button instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        //ViewUserActivity imageView component
        viewUser_userImage = findViewById(R.id.viewUser_userImage);

        //ViewUserActivity bottom navigation menu
        bottomNavigation = findViewById(R.id.viewUser_bottom_navigation);

        //recyclerView component
        mPostsList = findViewById(R.id.viewUser_postList_recyclerView);
        layoutManager = new LinearLayoutManager(this);
        mPostsList.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes never resize the view itself, so it can skip
        // a full layout pass on item changes.
        mPostsList.setHasFixedSize(true);
        mPostsList.setNestedScrollingEnabled(true);

        //ViewUserActivity collapsingToolbar component
        collapsingToolbar = findViewById(R.id.viewUser_collapsingToolbar_collapsingToolbarLayout);
        // The content scrim is drawn over the header image once the toolbar collapses, and the
        // status bar scrim colours the status bar in that state.
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.colorPrimary));
        collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.cardview_light_background));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs before this onStart sets its listener, so on the first start no navigation is
        // triggered; on later starts the earlier listener gets the profile id and only returns
        // true.
        bottomNavigation.setSelectedItemId(R.id.menuMain_profile_item);

        //Bottom Navigation Menu options
        bottomNavigation.setOnNavigationItemSelectedListener( new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Home, add and search start their screen and finish this one, so back does not
                // return here; returning true keeps the tapped tab shown as selected.
                int id = item.getItemId();

                //direct to home
                if (id == R.id.menuMain_home_item) {
                    Intent intent = new Intent(ViewUserActivity.this, MainActivity.class);
                    startActivity(intent);
                    ViewUserActivity.this.finish();
                }
                //direct to new event
                else if (id == R.id.addIcon) {
                    Intent intent = new Intent(ViewUserActivity.this, NewEventActivity.class);
                    startActivity(intent);
                    ViewUserActivity.this.finish();
                }
                //cannot direct to profile
                else if (id == R.id.menuMain_profile_item) {
                    //do nothing since you are already in profile
                    return true;
                }
                //direct to search
                else if (id == R.id.menuMain_search_item) {
                    Intent main_search_intent = new Intent(ViewUserActivity.this, SearchActivity.class);
                    startActivity(main_search_intent);
                    ViewUserActivity.this.finish();
                }
                return true;
            }
        });


        // A new listener is made on every start and kept in the field, so onStop removes exactly
        // the instance this start attached.
        userListener = new ValueEventListener() {
            @Override
            //on data change get user picture into imageview
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The whole user node is mapped onto UserModel; only the name, the image and the
                // presence of "posts" are used here.
                final UserModel user = dataSnapshot.getValue(UserModel.class);
                collapsingToolbar.setTitle(user.getName());
                // Tapping the header opens ImageFullScreenActivity for the same user key,
                // replacing any click listener set by an earlier change.
                collapsingToolbar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent viewUser_imageFullScreen = new Intent(ViewUserActivity.this, ImageFullScreenActivity.class);
                        viewUser_imageFullScreen.putExtra("user_fireBaseKey", user_fireBaseKey);
                        startActivity (viewUser_imageFullScreen);
                    }
                });
                Picasso.with(getApplicationContext()).load(user.getImage()).into(viewUser_userImage);

                // With no "posts" child no adapter is set, so after an onStop cleared the adapter
                // the list stays empty.
                if (dataSnapshot.hasChild("posts")) {
                    mDatabase_userPosts = mDatabase.child("posts");

                    // Every change to the user node leads to another one-time read of the post
                    // keys and a brand-new adapter, which replaces the previous one and its rows.
                    readPosts(new GetPostsCallback() {
                        @Override
                        public void onCallback(List<HashMap<String, Boolean>> posts) {
                            PostsAdapter adapter = new PostsAdapter(posts);
                            mPostsList.setAdapter(adapter);
                            // Restores the row last tapped; after onCreate this is row 0.
                            mPostsList.scrollToPosition( position );
                        }
                    });
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        // The listener fires once right away with the current data and again on every later
        // change, until onStop removes it.
        mDatabase.addValueEventListener(userListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the instance stored by onStart; each start adds one and each stop removes one,
        // so listeners never pile up across restarts.
        mDatabase.removeEventListener(userListener);
        // Recycles the rows, so they stop following their posts; onStart builds the list again.
        mPostsList.setAdapter(null);
    }


    /**
     * Static holder whose setters each look up their own view in itemView on every call and fill
     * it, unlike PostItemViewHolder, which looks its views up once per holder.
     */
    public static class PostItemViewHolder_ extends RecyclerView.ViewHolder {

        public PostItemViewHolder_(View itemView) {
            super(itemView);
        }

        public void setText(String text){
            TextView post_text = itemView.findViewById(R.id.itemPost_text_textView);
            post_text.setText(text);
        }

        public void setImage(Context ctx, String image){
            ImageView post_image = itemView.findViewById(R.id.itemPost_image_imageView);
            Picasso.with(ctx).load(image).into(post_image);
        }

        public void setUserName(String userName){
            TextView post_userName = itemView.findViewById(R.id.itemPost_userName_textView);
            post_userName.setText(userName);
        }

        public void setUserImage(Context ctx, String userImage){
            ImageView post_userImage = itemView.findViewById(R.id.itemPost_userImage_imageView);
            Picasso.with(ctx).load(userImage).into(post_userImage);
        }

        public void setDatetime(long timestamp){
            // Formats as day/month/year and 24-hour time in the device's default time zone and
            // locale; for example, timestamp 0 in a UTC zone gives 01/01/1970 00:00.
            SimpleDateFormat sfd = new SimpleDateFormat ("dd/MM/yyyy HH:mm");
            String dateTimeString = sfd.format (new Date (timestamp));
            TextView itemPost_datetime_textView = itemView.findViewById(R.id.itemPost_timestamp_textView);
            itemPost_datetime_textView.setText(dateTimeString);
        }

        /**
         * A zero count hides the view and collapses its height; otherwise it shows the count, a
         * space and the literal, so 3 with "Likes" gives "3 Likes".
         */
        public void setNumLikes(long numLikes, String literal){
            TextView post_numLikes = itemView.findViewById(R.id.itemPost_numLikes_textView);
            if (numLikes == 0) {
                post_numLikes.setVisibility(View.INVISIBLE);
                post_numLikes.setHeight(0);
            }
            else
                post_numLikes.setText(String.valueOf(numLikes) + " " + literal);
        }

        public void setUserNameBold(String userName){
            TextView post_userNameBold = itemView.findViewById(R.id.itemPost_userNameBold_textView);
            post_userNameBold.setText(userName + ": ");
        }

        public void setDateDiff(long start, long end){
            TextView post_dateDiff = itemView.findViewById(R.id.itemPost_dateDiff_textView);
            // The wording of the relative age comes entirely from ApplicationUtils.getDateDiff,
            // given the post time and the end time.
            String difference = ApplicationUtils.getDateDiff(start, end);
            post_dateDiff.setText(difference);
        }

        /**
         * The text is set even for zero, after hiding; 2 with "Read the" and "comments" gives
         * "Read the 2 comments".
         */
        public void setNumComments(long numComments, String startLiteral, String endLiteral){
            TextView post_numComments = itemView.findViewById(R.id.itemPost_numComments_textView);
            if (numComments == 0){
                post_numComments.setVisibility(View.INVISIBLE);
                post_numComments.setHeight(0);
            }
            post_numComments.setText(startLiteral + " " + String.valueOf(numComments) + " " + endLiteral);
        }
    }


    /**  create menu in the top bar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored so viewUser_followButtonClicked can find the follow item after this method
        // returns.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_user, menu);

        // if the to be viewed user is the connected user
        if (user_fireBaseKey.equals(mAuth.getCurrentUser().getUid())) {
            // edit user
            Intent viewUser_editUser_intent = new Intent(this, EditUserActivity.class) ;
            // Items added here have id Menu.NONE, so onOptionsItemSelected passes them to super and the
            // framework then starts the item's intent.
            menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Edit")
                    .setIcon(R.drawable.ic_edit_white_35dp)
                    .setIntent(viewUser_editUser_intent)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // logout user
            menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "LogOut")
                    .setIcon(R.drawable.ic_exit_to_app_white_35dp)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // Signs out, consumes the click and closes this profile, which needs
                            // a signed-in user.
                            mAuth.signOut();
                            finish();
                            return true;
                        }
                    })
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // prepare the follow option
        final MenuItem menuViewUser_follow_item = menu.findItem(R.id.menuViewUser_followUser_item);

        // The item comes from menu_view_user; on the viewer's own profile it is hidden, but its
        // icon is still tinted below.
        if (menuViewUser_follow_item != null) {
            if (mAuth.getCurrentUser().getUid().equals(user_fireBaseKey))
                menuViewUser_follow_item.setVisible(false);

            // A single read of the viewer's followed list: the viewed key is gold when present and
            // white when absent, and the icon keeps that tint until the toggle changes it.
            mUsersDatabase.child(mAuth.getCurrentUser().getUid()).child("usersFollowed").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.hasChild(user_fireBaseKey)) {
                        tintMenuIcon(ViewUserActivity.this, menuViewUser_follow_item, R.color.gold);
                    } else {
                        tintMenuIcon(ViewUserActivity.this, menuViewUser_follow_item, android.R.color.white);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        // Returning true makes the menu show.
        return true;
    }

    /**
     * for menu options clicked
     * 1. user option clicked
     * 2. follow/unfollow option clicked
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items added in onCreateOptionsMenu have id Menu.NONE, so they match no case and fall
        // through to super.
        switch (item.getItemId()) {
            // user option clicked
            case R.id.menuViewUser_userInfo_item:
                Intent viewUser_viewUserInfo = new Intent (this, ViewUserInfoActivity.class);
                viewUser_viewUserInfo.putExtra("user_fireBaseKey", user_fireBaseKey);
                startActivity (viewUser_viewUserInfo);

                return true;
            // follow/unfollow option clicked
            case R.id.menuViewUser_followUser_item:
                // The toggle reads the current follow state itself, so the tint set when the menu
                // was built is not consulted.
                viewUser_followButtonClicked();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * mutate() gives this icon its own drawable state, so the tint does not spread to other
     * drawables loaded from the same resource. DrawableCompat.wrap makes setTint work on older API
     * levels, and setIcon puts the wrapped drawable back on the item.
     */
    public static void tintMenuIcon(Context context, MenuItem item, @ColorRes int color) {
        Drawable normalDrawable = item.getIcon();
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable.mutate());
        DrawableCompat.setTint(wrapDrawable, context.getResources().getColor(color));

        item.setIcon(wrapDrawable);
    }

    /* user follow button is clicked in the menu list */
    public void viewUser_followButtonClicked() {
        // One read of the viewer's followed list, then the opposite is written. If the key is
        // present it is removed and the icon turns white; if absent it is set to true and the icon
        // turns gold. The icon changes right away without waiting for the write to finish.
        mUsersDatabase.child(mAuth.getCurrentUser().getUid()).child("usersFollowed").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // update DB and item icon if the user is already followed
                if (dataSnapshot.hasChild(user_fireBaseKey)) {
                    // remove user from usersFollowed in Data Base
                    mUsersDatabase.child(mAuth.getCurrentUser().getUid()).child("usersFollowed").child(user_fireBaseKey).removeValue();
                    MenuItem menuViewUser_follow_item = menu.findItem(R.id.menuViewUser_followUser_item);
                    tintMenuIcon(ViewUserActivity.this, menuViewUser_follow_item, android.R.color.white);
                }
                // update DB and item icon if the user is not followed yet
                else {
                    // mark the user as followed
                    mUsersDatabase.child(mAuth.getCurrentUser().getUid()).child("usersFollowed").child(user_fireBaseKey).setValue(true);
                    MenuItem menuViewUser_follow_item = menu.findItem(R.id.menuViewUser_followUser_item);
                    tintMenuIcon(ViewUserActivity.this, menuViewUser_follow_item, R.color.gold);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


    /**     PostAdapter
     *      Adapter that extends recyclerView's adapter and adapting recyclerView elements
     */
    class PostsAdapter extends RecyclerView.Adapter {

        /**
         * The adapter owns its own list: the constructor copies the given entries into it and a
         * null list leaves it empty, so later changes to the caller's list are not seen.
         */
        private List<HashMap<String, Boolean>> models = new ArrayList<>();

        public PostsAdapter(List<HashMap<String, Boolean>> viewModels) {
            if (viewModels != null) {
                models.addAll(viewModels);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is the layout resource id returned by getItemViewType, so it is inflated
            // directly; every row uses item_post.
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new PostItemViewHolder(view);
        }

        /**
         * bindData first detaches the listener left from the row's previous post, so a reused
         * holder follows only its new post.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((PostItemViewHolder) holder).bindData(models.get(position));
        }

        @Override
        public int getItemCount() {
            return models.size();
        }

        /**
         * Recycling detaches the post listener, so rows in the pool or dropped with an old adapter
         * stop receiving updates.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            ((PostItemViewHolder) holder).unbind();
        }

        /**
         * Returns the layout id as the view type, which onCreateViewHolder then inflates.
         */
        @Override
        public int getItemViewType(int position) {
            return R.layout.item_post;
        }
    }
    /**     PostItemViewHolder
     *      ViewHolder for Post attributes in recyclerView
     */
    public class PostItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * These initializers run after super(itemView) has set itemView, so each view is looked up
         * once per holder rather than on every update.
         */
        TextView post_text = itemView.findViewById(R.id.itemPost_text_textView);
        ImageView post_image = itemView.findViewById(R.id.itemPost_image_imageView);
        TextView post_userName = itemView.findViewById(R.id.itemPost_userName_textView);
        ImageView post_userImage = itemView.findViewById(R.id.itemPost_userImage_imageView);
        TextView itemPost_datetime_textView = itemView.findViewById(R.id.itemPost_timestamp_textView);
        TextView post_numLikes = itemView.findViewById(R.id.itemPost_numLikes_textView);
        TextView post_userNameBold = itemView.findViewById(R.id.itemPost_userNameBold_textView);
        TextView post_dateDiff = itemView.findViewById(R.id.itemPost_dateDiff_textView);
        TextView post_numComments = itemView.findViewById(R.id.itemPost_numComments_textView);

        // The post this row follows, until the row is bound to another one or recycled.
        DatabaseReference postRef;
        /**
         * Holds the listener returned by addValueEventListener, which is the instance passed in,
         * so unbind can remove it from postRef.
         */
        ValueEventListener postListener;

        public PostItemViewHolder(View itemView) {
            super(itemView);
        }

        void unbind() {
            // postListener is null only before the first bind, and postRef is always set together
            // with it.
            if (postListener != null) postRef.removeEventListener(postListener);
        }

        //get all the post attributes and show them
        public void bindData(HashMap<String, Boolean> post){

            // readPosts puts exactly one entry in each map, the post key with its Boolean value,
            // so next() always finds an entry; only the key is used.
            final String post_fireBaseKey = post.keySet().iterator().next();

            // This listener stays attached while the row shows this post, so any later change to
            // the post rebinds this row.
            unbind();
            postRef = mDataBase_posts.child(post_fireBaseKey);
            // Fires at once with the post's current data and again on every change, re-filling the
            // row and setting its click listeners again.
            postListener = postRef.addValueEventListener(new ValueEventListener()
            {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot)
                {
                    // A missing post node gives null, and then none of the row's views are
                    // updated.
                    final PostModel post = dataSnapshot.getValue(PostModel.class);
                    if(post != null) {

                        final String post_userId = post.getUserId();

                        post_text.setText(post.getText());
                        Picasso.with(getApplicationContext()).load(post.getImage()).into(post_image);

                        // Same day/month/year 24-hour format as PostItemViewHolder_.setDatetime.
                        SimpleDateFormat sfd = new SimpleDateFormat ("dd/MM/yyyy HH:mm");
                        String dateTimeString = sfd.format (new Date (post.getTimestamp()));
                        itemPost_datetime_textView.setText(dateTimeString);

                        // get children for number of post comments
                        long numComments = dataSnapshot.child("comments").getChildrenCount();

                        // if no comments, hide the comments textView
                        if (numComments == 0) {
                            post_numComments.setVisibility(View.INVISIBLE);
                            post_numComments.setHeight(0);
                        }
                        else {
                            // A reused row may have been hidden by an earlier bind: setHeight(0)
                            // pins both minimum and maximum height to zero, so raising the maximum
                            // lets the text show again.
                            post_numComments.setVisibility(View.VISIBLE);
                            post_numComments.setMaxHeight(Integer.MAX_VALUE);
                            post_numComments.setText( getResources().getString(R.string.Read_the) + " " + String.valueOf(numComments) + " " + getResources().getString(R.string.Comments));
                        }

                        // get children for number of post likes
                        long numLikes = dataSnapshot.child("userLikes").getChildrenCount();

                        // if no likes, hide the likes textView
                        if (numLikes == 0) {
                            post_numLikes.setVisibility(View.INVISIBLE);
                            post_numLikes.setHeight(0);
                        }
                        else {
                            // Same restore as for comments; 3 likes shows "3" followed by the Like
                            // string.
                            post_numLikes.setVisibility(View.VISIBLE);
                            post_numLikes.setMaxHeight(Integer.MAX_VALUE);
                            post_numLikes.setText( String.valueOf(numLikes) + " " + getResources().getString(R.string.Like));
                        }

                        // The relative age uses the clock at the moment the listener fires, so it
                        // is recomputed only when the post changes or the row is bound again.
                        String difference = ApplicationUtils.getDateDiff(post.getTimestamp(),System.currentTimeMillis());
                        post_dateDiff.setText(difference);


                        // view post object
                        itemView.findViewById(R.id.itemPost_image_imageView).setOnClickListener(
                                new View.OnClickListener() {
                                    // Each data change replaces the click listeners, and each one
                                    // captures this bind's post key.
                                    @Override
                                    public void onClick(View v) {
                                        // getAdapterPosition gives the row's index at click time;
                                        // storing it in the activity lets the rebuilt list scroll
                                        // back to this row.
                                        position = getAdapterPosition();
                                        Intent viewUser_viewPost_Intent = new Intent (ViewUserActivity.this, ViewPostActivity.class);
                                        viewUser_viewPost_Intent.putExtra("post_fireBaseKey", post_fireBaseKey);
                                        startActivity (viewUser_viewPost_Intent);
                                    }
                                });

                        // view post object
                        itemView.findViewById(R.id.itemPost_text_linearLayout).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        position = getAdapterPosition();
                                        Intent viewUser_viewPost_Intent = new Intent (ViewUserActivity.this, ViewPostActivity.class);
                                        viewUser_viewPost_Intent.putExtra("post_fireBaseKey", post_fireBaseKey);
                                        startActivity (viewUser_viewPost_Intent);
                                    }
                                });

                        // invoke comment activity
                        itemView.findViewById(R.id.itemPost_numComments_textView).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                position = getAdapterPosition();
                                // Tapping the comment count opens CommentActivity for this post.
                                Intent itemPost_comment_intent = new Intent (ViewUserActivity.this, CommentActivity.class);
                                itemPost_comment_intent.putExtra("post_fireBaseKey", post_fireBaseKey);
                                startActivity(itemPost_comment_intent);
                            }
                        });

                        // invoke userList activity
                        itemView.findViewById(R.id.itemPost_numLikes_textView).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                position = getAdapterPosition();
                                // Tapping the like count opens UserListActivity with the post key.
                                Intent itemPost_userList_intent = new Intent (ViewUserActivity.this, UserListActivity.class);
                                itemPost_userList_intent.putExtra("post_fireBaseKey", post_fireBaseKey);
                                startActivity(itemPost_userList_intent);
                            }
                        });



                        // bring user data from database
                        mUsersDatabase.child(post_userId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                // The author's data is read once each time the post changes, so
                                // the name, username and picture are not live; the bold username
                                // gets ": " appended, like setUserNameBold.
                                UserModel user = dataSnapshot.getValue(UserModel.class);
                                post_userName.setText(user.getName());
                                post_userNameBold.setText(user.getUsername() + ": ");
                                Picasso.with(getApplicationContext()).load(user.getImage()).into(post_userImage);
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });

                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    public void readPosts(final GetPostsCallback getPostsCallback) {
        // The caller must have set mDatabase_userPosts first; the user listener does this just
        // before calling.
        mDatabase_userPosts.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each child of the user's "posts" node becomes a one-entry map of key to Boolean,
                // in the order Firebase returns the children; children a and b both true give
                // [{a=true}, {b=true}].
                List<HashMap<String, Boolean>> posts = new ArrayList<>();

                for (DataSnapshot myPostsSnapshot : dataSnapshot.getChildren()) {

                    String postKey = myPostsSnapshot.getKey();
                    Boolean post = myPostsSnapshot.getValue(Boolean.class);

                    HashMap<String, Boolean> hashMap = new HashMap<>();
                    hashMap.put(postKey, post);

                    posts.add(hashMap);
                }
                // Called once per read with the whole list. On cancellation the callback is never
                // called, so the list keeps its current adapter.
                getPostsCallback.onCallback(posts);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**     CallBack
     * Callback for completion of reading posts from Users data base before Post recyclerView is filled
     */
    public interface GetPostsCallback {
        /**
         * Receives one single-entry map per post key, in the order readPosts read them.
         */
        void onCallback(List<HashMap<String, Boolean>> myPosts);
    }
}
