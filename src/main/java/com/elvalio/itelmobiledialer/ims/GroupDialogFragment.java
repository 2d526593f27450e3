/*
 * Builds a plain list dialog from the numbers argument. Each member is shown as the contact name
 * with the number, as "Name (555)", or as the bare number when no contact matches.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvalio.itelmobiledialer.util.ContactUtils;

/** Shows a group's name and its members, by contact name or number. */
public final class GroupDialogFragment extends DialogFragment {

	static GroupDialogFragment newInstance(String[] numbers, String name, String groupId) {
		GroupDialogFragment fragment = new GroupDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putStringArray("numbers", numbers);
		arguments.putString("name", name);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The array is cloned so that rewriting its entries leaves the stored arguments as numbers
		// when the dialog is recreated.
		String[] members = getArguments().getStringArray("numbers").clone();
		for (int i = 0; i < members.length; i++) {
			String name = ContactUtils.getContactName(getActivity(), members[i]);
			members[i] = name != null ? name + " (" + members[i] + ")" : members[i];
		}
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("name"))
				.setItems(members, null).create();
	}
}
