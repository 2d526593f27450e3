/*
 * Passes the activity's members to IMSPeopleSelectionActivity as the "numbers" extra. The picker's
 * result comes back to SendMessageActivity's onActivityResult under request code 1002.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/** Opens the IMS contact picker on the group's members to remove people (request 1002). */
final class RemovePeopleClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	RemovePeopleClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.startActivityForResult(new Intent(activity, IMSPeopleSelectionActivity.class)
				.putExtra("numbers", activity.members), 1002);
	}
}
