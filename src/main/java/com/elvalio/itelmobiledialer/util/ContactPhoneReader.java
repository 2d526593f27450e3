/*
 * A stateless singleton whose readNumbers runs two queries. The first reads the picked contact's
 * _id and display name; the second reads every Phone row with that contact id. Both go into one
 * list, with the name at index 0 and the numbers after it in provider order, so a contact with two
 * numbers gives [name, n1, n2].
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a picked contact from Android's contacts provider.
 */
public final class ContactPhoneReader {

	private static final ContactPhoneReader instance = new ContactPhoneReader();

	private ContactPhoneReader() {
	}

	public static ContactPhoneReader getInstance() {
		return instance;
	}

	/** The contact's name followed by its numbers; empty when the contact is not found. */
	public List<String> readNumbers(Context context, Uri contactUri) {
		List<String> result = new ArrayList<String>();
		Cursor contact = context.getContentResolver().query(contactUri, new String[] {
				ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
		// A null cursor gives an empty list.
		if (contact == null) {
			return result;
		}
		String id = null;
		// Only the first row is read; with no row the id stays null, the phone query is skipped
		// and the list stays empty.
		if (contact.moveToFirst()) {
			id = contact.getString(0);
			result.add(contact.getString(1));
		}
		// Only the id is needed from this cursor, so it is closed before the second query.
		contact.close();
		Cursor phones = id == null ? null : context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
		// The id is bound as a selection argument, not concatenated into the selection text.
		while (phones != null && phones.moveToNext()) {
			result.add(phones.getString(0));
		}
		if (phones != null) {
			phones.close();
		}
		return result;
	}
}
