/*
 * Reads fragment.contactId at click time, appends it to the contacts URI (id 42 gives that URI
 * with "/42" added) and starts an ACTION_EDIT activity on the result.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;

/** Opens the details pane's contact in the system's contact editor. */
final class EditClickListener implements View.OnClickListener {
	private final ShowDetailsFragment fragment;

	EditClickListener(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.startActivity(new Intent(Intent.ACTION_EDIT,
				ContentUris.withAppendedId(Contacts.CONTENT_URI, fragment.contactId)));
	}
}
