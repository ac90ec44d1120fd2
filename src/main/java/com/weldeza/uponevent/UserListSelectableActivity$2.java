/*
 * Handles the positive button of a dialog by returning RESULT_OK to the caller with the activity's
 * own intent and then closing the activity. Before closing, it clears the selection in the
 * database for a saved event, or in the userIds list otherwise.
 */
package com.weldeza.uponevent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

public class UserListSelectableActivity$2 implements DialogInterface.OnClickListener {

	public static final long serialVersionUID = -2458793443390798005L;
	
	public final UserListSelectableActivity activity;
	public UserListSelectableActivity$2(UserListSelectableActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
        // Continue with delete operation

	    Intent intent = activity.getIntent();

	    // The result is set before finish() so the caller receives it.
	    activity.setResult(Activity.RESULT_OK, intent);

		if (!TextUtils.isEmpty(activity.event_fireBaseKey)) {
			// This deletes the whole node under this reference, not a single user.
			activity.mUsersEventDatabase.removeValue();
		} else {
			activity.userIds.clear();
		    // The caller gets an empty list under "userIds".
		    intent.putStringArrayListExtra("userIds", activity.userIds);
		}

		activity.finish();

    }
}
