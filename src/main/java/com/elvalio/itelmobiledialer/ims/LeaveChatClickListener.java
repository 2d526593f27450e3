/*
 * Sends the leavegroup request with the chat's groupId and closes the chat at once, without
 * waiting for the dialer to answer.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Asks the dialer to take the user out of the group and closes the chat. */
final class LeaveChatClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	LeaveChatClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.sendDialerExtra("leavegroup", activity.groupId);
		activity.finish();
	}
}
