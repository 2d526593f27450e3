/*
 * Deletes the message whose id onLongClick stored in lastMessageId, then restarts loader 0 so the
 * list is read again without it. The popup's context must be the chat screen for the cast to hold.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Deletes the chosen message from the database and the list. */
final class DeleteOptionClickListener implements View.OnClickListener {
	private final MessageOptionsPopup popup;

	DeleteOptionClickListener(MessageOptionsPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View view) {
		popup.database.deleteMessage(SendMessageActivity.lastMessageId);
		SendMessageActivity activity = (SendMessageActivity) popup.context;
		activity.getSupportLoaderManager().restartLoader(0, null, activity);
		popup.dismiss();
	}
}
