/*
 * Builds an in-memory cursor: it walks every phone row sorted by name and adds a contact's id and
 * name the first time one of its numbers passes CallManager.isSubscribedNumber. refresh wraps that
 * cursor in a SimpleCursorAdapter that shows display_name. Subclasses override contacts() to list
 * other sets with the same two columns. A tap reads the row's id and name and hands them to the
 * activity's showDetails.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.elvalio.itelmobiledialer.data.CallManager;

import java.util.HashSet;

/**
 * Page 1 of the phone book: the contacts with a number that uses the service. A tap shows the
 * contact's details.
 */
public class ContactViewFragment extends ListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refresh();
	}

	/** The contacts to list, sorted by name: columns _id and display_name. */
	Cursor contacts() {
		// The columns resolve to "_id" and "display_name"; SimpleCursorAdapter needs a column
		// named "_id".
		MatrixCursor contacts = new MatrixCursor(new String[] { Phone._ID, Phone.DISPLAY_NAME });
		Cursor phones = getActivity().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null,
				Phone.DISPLAY_NAME + " COLLATE NOCASE");
		// Holds the ids already listed, so a contact with two subscribed numbers gets one row. The
		// ids are boxed Longs, so contains compares them by value.
		HashSet added = new HashSet();
		while (phones != null && phones.moveToNext()) {
			// The id is tested first, so a contact already listed skips the number check.
			if (!added.contains(phones.getLong(0)) && CallManager.getInstance(getActivity())
					.isSubscribedNumber(phones.getString(2).replaceAll("\\D", ""))) {
				added.add(phones.getLong(0));
				contacts.addRow(new Object[] { phones.getLong(0), phones.getString(1) });
			}
		}
		// The phone rows have been copied, so this cursor can close; the adapter keeps only the
		// MatrixCursor.
		if (phones != null)
			phones.close();
		return contacts;
	}

	/** Reloads the list. */
	final void refresh() {
		// Flag 0 turns off automatic requery; each call builds a fresh cursor, so contact changes
		// show only after another refresh.
		setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1,
				contacts(), new String[] { Phone.DISPLAY_NAME }, new int[] { android.R.id.text1 }, 0));
	}

	@Override
	public void onDestroyView() {
		((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
		super.onDestroyView();
	}

	@Override
	public void onListItemClick(ListView list, View row, int position, long id) {
		// In a cursor-backed list the item is the cursor moved to that row; columns 0 and 1 are id
		// and name here and in FavouritesTabFragment's cursor.
		Cursor cursor = (Cursor) list.getItemAtPosition(position);
		Bundle data = new Bundle();
		data.putString("name", cursor.getString(1));
		data.putLong("_id", cursor.getLong(0));
		((DetailsCallback) getActivity()).showDetails(data);
	}
}
