/*
 * Searches the Users node for people whose name starts with the typed text, shows the matches in a
 * list, and opens ViewUserActivity for the tapped user. onCreateView inflates the layout, finds
 * the widgets, sets up the list and points mDatabase_users at Users. The search button then calls
 * searchUser_searchButtonClicked, which builds a query and swaps in a new adapter for it.
 * onDestroyView releases whichever adapter is current, so a search can only run once the view
 * exists.
 */
package com.weldeza.uponevent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.squareup.picasso.Picasso;

public class SearchUserFragment extends Fragment {

    // variables/objects
    protected Query mQuery;
    // firebase
    protected DatabaseReference mDatabase_users;
    // widgets
    protected EditText searchUser_search_editText;
    protected ImageButton searchUser_searchButton_imageButton;
    protected RecyclerView searchUser_userList_recycler;
    // The adapter of the last search, which listens to its query until it is replaced.
    protected FirebaseRecyclerAdapter<UserModel, UserItemViewHolder> FBRA;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_user, container, false);

        // references the widget objects to the XML objects
        searchUser_search_editText = view.findViewById(R.id.searchUser_search_editText);
        searchUser_searchButton_imageButton = view.findViewById(R.id.searchUser_searchButton_imageButton);
        searchUser_userList_recycler = view.findViewById(R.id.searchUser_userList_recycler);

        // recyclerView
        searchUser_userList_recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The RecyclerView's own size does not depend on how many rows it holds, so row changes
        // skip a full relayout.
        searchUser_userList_recycler.setHasFixedSize(true);

        // firebase
        mDatabase_users = FirebaseDatabase.getInstance().getReference().child("Users");

        // searchButton onClick
        searchUser_searchButton_imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search runs before the keyboard is hidden and focus is cleared; on empty
                // text it does nothing, but the keyboard is still dismissed.
                searchUser_searchButtonClicked();

                // to hide the keyboard after searching
                ApplicationUtils.hideKeyboard(getContext());
                // removes focus from the search field after searching
                searchUser_search_editText.clearFocus();
            }
        });
        return view;
    }

    public void searchUser_searchButtonClicked() {
        // On empty input the current adapter and its results stay on screen unchanged.
        if (!TextUtils.isEmpty(searchUser_search_editText.getText().toString())) {
            final String searchField = searchUser_search_editText.getText().toString();

            // implement search query
            mQuery = mDatabase_users.orderByChild("name").startAt(searchField).endAt(searchField + "\uf8ff");

            // populating the search results in the recycler view using a FirebaseRecyclerAdapter
            if (FBRA != null) FBRA.cleanup();
            // The previous adapter is cleaned up first so it stops listening to its old query
            // before the field is overwritten.
            FBRA = new FirebaseRecyclerAdapter<UserModel, UserItemViewHolder>(UserModel.class, R.layout.item_user_list, UserItemViewHolder.class, mQuery) {
                @Override
                protected void populateViewHolder(UserItemViewHolder viewHolder, UserModel model, int position) {
                    // The node key is read once per bind and captured, so each row's click sends
                    // the key of the record it shows.
                    final String user_fireBaseKey = getRef(position).getKey();
                    viewHolder.setName(model.getName());
                    viewHolder.setUserImage(SearchUserFragment.this.getContext(), model.getImage());
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // sending the selected user's key to ViewUserActivity
                            Intent main_viewUser_Intent = new Intent(SearchUserFragment.this.getActivity(), ViewUserActivity.class);
                            // The key travels under the extra name user_fireBaseKey, so a receiver
                            // must look it up under that same name.
                            main_viewUser_Intent.putExtra("user_fireBaseKey", user_fireBaseKey);
                            SearchUserFragment.this.startActivity(main_viewUser_Intent);
                        }
                    });
                }
            };
            searchUser_userList_recycler.setAdapter(FBRA);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // FBRA is still null if no search was made; otherwise the last search's adapter is
        // released with the view.
        if (FBRA != null) FBRA.cleanup();
    }

    // searchResult item
    public static class UserItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * The adapter is given UserItemViewHolder.class, which is why this holder is a public
         * static class with a constructor taking only the row view.
         */
        public UserItemViewHolder(View itemView) {
            super(itemView);
        }

        public void setName(String name) {
            TextView user_name = itemView.findViewById(R.id.itemUserList_userName_textView);
            user_name.setText(name);
        }

        public void setUserImage(Context ctx, String image) {
            ImageView user_image = itemView.findViewById(R.id.itemUserList_userImage_imageView);
            // Picasso loads the image address into the row's view, using the context passed from
            // the fragment.
            Picasso.with(ctx).load(image).into(user_image);
        }
    }
}
