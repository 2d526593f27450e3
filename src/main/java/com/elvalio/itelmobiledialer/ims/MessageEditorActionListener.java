/*
 * Sends on any editor action, whatever actionId or key event arrives. Returning true stops the
 * keyboard's default handling.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.widget.TextView;

/** The keyboard's action key sends the typed message. */
final class MessageEditorActionListener implements TextView.OnEditorActionListener {
	private final SendMessageActivity activity;

	MessageEditorActionListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		activity.sendMessage();
		return true;
	}
}
