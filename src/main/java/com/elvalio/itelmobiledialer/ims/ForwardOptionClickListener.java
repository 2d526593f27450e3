/*
 * Only sets the shared pendingContactPick flag and closes the popup. Whatever reads the flag acts
 * after the popup is gone.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Forwards the chosen message: once the options close, a contact is picked to send it to. */
final class ForwardOptionClickListener implements View.OnClickListener {
	private final MessageOptionsPopup popup;

	ForwardOptionClickListener(MessageOptionsPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View view) {
		SendMessageActivity.pendingContactPick = true;
		popup.dismiss();
	}
}
