/*
 * Passes taps on the chat's menu button to toggleOptions, which keeps the show and hide state.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Shows or hides the chat's options. */
final class MenuClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	MenuClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.toggleOptions();
	}
}
