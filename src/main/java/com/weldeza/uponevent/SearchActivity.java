/*
 * Shows the user search screen: sets the activity_search layout and, only when there is no saved
 * state, adds a new SearchUserFragment to search_fragment_container, so a re-created screen never
 * stacks a second fragment on the restored one.
 */
package com.weldeza.uponevent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Holds the SearchUserFragment.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_fragment_container, new SearchUserFragment())
                    .commit();
        }
    }
}
