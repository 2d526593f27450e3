/*
 * Copies the long-pressed message to the clipboard. The text comes from
 * SendMessageActivity.composeText, which MessageListAdapter's onLongClick sets before opening the
 * popup, so the popup holds no message of its own.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

/** Puts the chosen message's text on the clipboard. */
final class CopyOptionClickListener implements View.OnClickListener {
	private final MessageOptionsPopup popup;

	CopyOptionClickListener(MessageOptionsPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View view) {
		((ClipboardManager) popup.context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(
				ClipData.newPlainText("message", SendMessageActivity.composeText));
		popup.dismiss();
	}
}
