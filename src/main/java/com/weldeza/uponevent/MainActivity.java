/*
 * Home screen and launcher: lists every child of Events as a tappable row and routes
 * bottom-navigation taps to other screens. onCreate only finds the views and references. onStart
 * selects the home item, then sets the navigation listener, then binds a FirebaseUI adapter over
 * Events. Tapping a row passes that event's database key to ViewEventInfoActivity as
 * event_fireBaseKey. The profile tab passes the signed-in uid to ViewUserActivity, so a signed-in
 * user is assumed.
 */
package com.weldeza.uponevent;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The home screen and launcher: lists the events and holds the bottom navigation.
 */
public class MainActivity extends AppCompatActivity {

    private RecyclerView main_eventList_recycler;
    private BottomNavigationView bottomNavigation;

    private DatabaseReference mDatabase;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDatabase = FirebaseDatabase.getInstance().getReference().child("Events");
        mAuth = FirebaseAuth.getInstance();

        main_eventList_recycler = findViewById(R.id.main_eventList_recycler);
        main_eventList_recycler.setHasFixedSize(true);
        main_eventList_recycler.setLayoutManager(new LinearLayoutManager(this));

        bottomNavigation = findViewById(R.id.main_bottom_navigation);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Selected before the listener is set, so it does not navigate.
        bottomNavigation.setSelectedItemId(R.id.menuMain_home_item);

        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning true for every id marks the tapped item as selected, even add and
                // search, which open another screen; onStart selects home again on return.
                int id = item.getItemId();

                //direct to new event
                if (id == R.id.addIcon) {
                    Intent main_newEvent_intent = new Intent(MainActivity.this, NewEventActivity.class);
                    startActivity(main_newEvent_intent);
                }
                //direct to own profile
                else if (id == R.id.menuMain_profile_item) {
                    Intent main_viewUser_intent = new Intent(MainActivity.this, ViewUserActivity.class);
                    main_viewUser_intent.putExtra("user_fireBaseKey", mAuth.getCurrentUser().getUid());
                    startActivity(main_viewUser_intent);
                }
                //direct to search
                else if (id == R.id.menuMain_search_item) {
                    Intent main_search_intent = new Intent(MainActivity.this, SearchActivity.class);
                    startActivity(main_search_intent);
                }
                // home: already here, nothing to do
                return true;
            }
        });

        // Event rows reuse item_user_list: the title in the name field, the event image in the picture.
        FirebaseRecyclerAdapter<EventModel, SearchUserFragment.UserItemViewHolder> FBRA = new FirebaseRecyclerAdapter<EventModel, SearchUserFragment.UserItemViewHolder>(
                EventModel.class,
                R.layout.item_user_list,
                SearchUserFragment.UserItemViewHolder.class,
                mDatabase
        ) {
            @Override
            protected void populateViewHolder(SearchUserFragment.UserItemViewHolder viewHolder, EventModel model, int position) {
                // The row's database key is captured in a final local for the click listener,
                // because the row's position can change later.
                final String event_fireBaseKey = getRef(position).getKey();
                viewHolder.setName(model.getTitle());
                viewHolder.setUserImage(getApplicationContext(), model.getImage());
                // The listener is replaced each time the row is bound, so a recycled row opens its
                // current event.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent main_viewEventInfo_intent = new Intent(MainActivity.this, ViewEventInfoActivity.class);
                        main_viewEventInfo_intent.putExtra("event_fireBaseKey", event_fireBaseKey);
                        startActivity(main_viewEventInfo_intent);
                    }
                });
            }
        };
        // Each onStart sets a new adapter in place of the previous one.
        main_eventList_recycler.setAdapter(FBRA);
    }
}
