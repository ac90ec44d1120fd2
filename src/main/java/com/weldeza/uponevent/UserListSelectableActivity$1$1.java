/*
 * Fills one row of a selectable user list once that user's record arrives from Firebase, then
 * shows whether the user is selected and wires the row's click handler. When the activity has an
 * event key, the selection state is read by a second one-time listener on mUsersEventDatabase;
 * otherwise it comes from the in-memory userIds list.
 */
package com.weldeza.uponevent;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class UserListSelectableActivity$1$1 implements ValueEventListener {

	public static final long serialVersionUID = 3120441748598380560L;
	
	public final String userId;
	public final UserListSelectableActivity.UserListItemViewHolder viewHolder;
	public final UserListSelectableActivity$1 parent;
	public UserListSelectableActivity$1$1(UserListSelectableActivity$1 parent, String userId, UserListSelectableActivity.UserListItemViewHolder viewHolder) {
		this.parent = parent;
		this.userId = userId;
		this.viewHolder = viewHolder;
	}
	
    @Override
	public void onDataChange(DataSnapshot dataSnapshot) {

		final UserModel user = dataSnapshot.getValue(UserModel.class);
		// validation
		if (user != null) {
			viewHolder.setUserName(user.getName());
			viewHolder.setUserImage(parent.activity.getApplicationContext(), user.getImage());

			// if the event already exists check the list of already user userIds
			if (!TextUtils.isEmpty(parent.activity.event_fireBaseKey)) {
				// The background color is set later, inside this nested listener, so it can lag
				// behind the name and image.
				parent.activity.mUsersEventDatabase
						.addListenerForSingleValueEvent(new UserListSelectableActivity$1$1$1(this, userId));

			} else if (!parent.activity.userIds.isEmpty()){
					if(parent.activity.userIds.contains(userId)){
				    viewHolder.itemView.setBackgroundColor(parent.activity.getResources().getColor(R.color.green_sea));
				} else {
				    viewHolder.itemView.setBackgroundColor(parent.activity.getResources().getColor(android.R.color.white));
				}
			}

			viewHolder.itemView.setOnClickListener(new UserListSelectableActivity$1$1$2(this, userId));
		}
	}

	
    @Override
	public void onCancelled(DatabaseError databaseError) {
	}
}
