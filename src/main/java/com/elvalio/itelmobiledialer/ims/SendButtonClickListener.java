/*
 * Forwards every tap to the activity's sendMessage and ignores the tapped view; what gets sent is
 * decided there.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Sends the typed message. */
final class SendButtonClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	SendButtonClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.sendMessage();
	}
}
