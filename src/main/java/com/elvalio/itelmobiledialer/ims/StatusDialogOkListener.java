/*
 * Copies the dialog's text into fragment.statusText before postStatus is called, so the view
 * already shows the new note when postStatus runs.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

/** Posts the note typed in the status dialog. */
final class StatusDialogOkListener implements DialogInterface.OnClickListener {
	private final ImsStatusFragment fragment;
	private final EditText textInput;

	StatusDialogOkListener(ImsStatusFragment fragment, EditText textInput) {
		this.fragment = fragment;
		this.textInput = textInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.statusText.setText(textInput.getText().toString());
		fragment.postStatus();
	}
}
