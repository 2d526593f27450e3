/*
 * Each row gets its own listener, holding the name, id and list position captured when the row is
 * bound. A tap checks that position in the phone book's list, then passes "name" and "_id" in a
 * bundle to the activity. The cast throws unless the activity implements DetailsCallback.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.view.View;

/** Marks the tapped contact row and shows that contact's details. */
final class ContactRowClickListener implements View.OnClickListener {
	private final ContactsCursorAdapter adapter;
	private final String name;
	private final long contactId;
	private final int position;

	ContactRowClickListener(ContactsCursorAdapter adapter, String name, long contactId, int position) {
		this.adapter = adapter;
		this.name = name;
		this.contactId = contactId;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.phonebook.listView.setItemChecked(position, true);
		Bundle data = new Bundle();
		data.putString("name", name);
		data.putLong("_id", contactId);
		((DetailsCallback) adapter.phonebook.getActivity()).showDetails(data);
	}
}
