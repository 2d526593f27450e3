/*
 * Opens the IMS contact picker for a result, so the chosen numbers come back to the chat screen's
 * onActivityResult with request code 1001.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/** Opens the IMS contact picker to add people (request 1001). */
final class AddPeopleClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	AddPeopleClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.startActivityForResult(new Intent(activity, IMSPeopleSelectionActivity.class), 1001);
	}
}
