/*
 * Overrides only contacts(), querying the contacts whose STARRED is 1, sorted by name. Its _id and
 * display_name columns keep the parent's adapter and tap handling working.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.provider.ContactsContract.Contacts;

/** Page 2 of the phone book: the starred contacts. A tap shows the contact's details. */
public class FavouritesTabFragment extends ContactViewFragment {

	@Override
	Cursor contacts() {
		return getActivity().getContentResolver().query(Contacts.CONTENT_URI,
				new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, Contacts.STARRED + " = 1",
				null, Contacts.DISPLAY_NAME + " COLLATE NOCASE");
	}
}
