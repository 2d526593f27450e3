/*
 * A tap on the chat header shows the group's members. Only a group chat reacts, passing its
 * members to showGroupDialog, and a one-to-one chat ignores the tap.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Shows a group's members. */
final class ContactInfoClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	ContactInfoClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.isGroup) {
			activity.showGroupDialog(activity.members);
		}
	}
}
