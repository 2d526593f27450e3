/*
 * Cancels the dialog on a tap, which also fires any cancel listener set on it. Nothing is written
 * to the fragment's status text.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

/** Closes the status dialog, leaving the note as it was. */
final class StatusDialogCancelListener implements DialogInterface.OnClickListener {
	final ImsStatusFragment fragment;

	StatusDialogCancelListener(ImsStatusFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
