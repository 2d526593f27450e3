/*
 * One object serves both the rename button and the dialog's OK button. A button click builds a new
 * text field filled with the current group name, and OK hands that field's text to
 * changeGroupName.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

/** Asks for the group's new name; OK changes it. */
final class ChangeGroupNameClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	private final SendMessageActivity activity;
	private EditText input;

	ChangeGroupNameClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// A new field is made on every click because a view can belong to only one dialog. The
		// field is kept so that OK reads the one just shown.
		input = new EditText(activity);
		input.setText(activity.groupName);
		new AlertDialog.Builder(activity).setTitle(R.string.change_group_name).setView(input)
				.setPositiveButton(R.string.ok_button, this).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The text goes through unchanged, even if empty. Cancel has no listener and does nothing.
		activity.changeGroupName(input.getText().toString());
	}
}
