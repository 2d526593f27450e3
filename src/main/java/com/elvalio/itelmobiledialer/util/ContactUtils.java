/*
 * Answers caller-id questions from Android's contacts provider. A phone number goes through the
 * PhoneLookup filter to a name, a contact id or a photo uri. A contact id goes to the contact's
 * photo, starred flag or numbers. Each query asks for one column, reads only the first row and
 * closes its cursor, so a missing provider, an unknown number or an empty column ends in null,
 * false or an empty list. The number-based photo lookup runs in two steps: lookup fetches the _ID,
 * then the id-based overload opens and decodes the stream.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.elvalio.itelmobiledialer.data.PhoneNumberEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads Android's contacts provider. Each lookup answers null when no contact matches or there is
 * no provider.
 */
public final class ContactUtils {

	private ContactUtils() {
	}

	/** The first column of the first contact whose number matches, or null. */
	private static String lookup(Context context, String number, String column) {
		// Uri.encode keeps characters such as '+', '#' or '/' in the number from being read as
		// part of the uri path.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, null,
				null, null);
		// A null cursor means the provider couldn't be reached, and it is answered the same way as
		// no match.
		if (cursor == null) {
			return null;
		}
		try {
			// Index 0 is the only column asked for. When several contacts share the number, only
			// the first row the provider returns counts.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public static String getContactName(Context context, String number) {
		return lookup(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
	}

	public static Bitmap getContactPhoto(Context context, String number) {
		String id = lookup(context, number, ContactsContract.PhoneLookup._ID);
		// PhoneLookup gives _ID as text, so it is parsed before the id-based overload opens the
		// photo. A number with no contact never reaches that second query.
		return id == null ? null : getContactPhoto(context, Long.valueOf(id));
	}

	/** The photo of the first contact whose number matches, or null when it has none. */
	public static Uri getContactPhotoUri(Context context, String number) {
		String uri = lookup(context, number, ContactsContract.PhoneLookup.PHOTO_URI);
		return uri == null ? null : Uri.parse(uri);
	}

	/** The photo of the contact with the given id, or null. */
	public static Bitmap getContactPhoto(Context context, Long contactId) {
		// The two-argument form opens the contact's thumbnail and gives null when there is no
		// photo, which decodePhoto passes on as null.
		InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(
				context.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
		return decodePhoto(stream);
	}

	/** Decodes a photo stream and closes it; null for a null stream or an image that won't decode. */
	public static Bitmap decodePhoto(InputStream stream) {
		if (stream == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(stream);
		} finally {
			try {
				// A failure to close is only printed, so the decoded bitmap is still returned.
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** The photo of the contact with the given id, read from its photo row, or null. */
	public static Bitmap getContactPhotoLegacy(Context context, Long contactId) {
		Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId),
				ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { ContactsContract.Contacts.Photo.PHOTO }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// The photo column is null for a contact with no stored photo, so the blob is checked
			// before decoding.
			byte[] data = cursor.moveToFirst() ? cursor.getBlob(0) : null;
			return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		} finally {
			cursor.close();
		}
	}

	/** The uri the contact's photo opens from, or null when the contact has no photo. */
	public static Uri getContactPhotoUri(Context context, Long contactId) {
		Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts.PHOTO_ID },
				ContactsContract.Contacts._ID + " = ?", new String[] { "" + contactId }, null);
		if (cursor == null) {
			return null;
		}
		try {
			// A null PHOTO_ID means no photo. Only otherwise is the uri built, the same
			// photo-directory path getContactPhotoLegacy reads, and it is not opened here.
			if (!cursor.moveToFirst() || cursor.isNull(0)) {
				return null;
			}
			return Uri.withAppendedPath(ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contactId),
					ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		} finally {
			cursor.close();
		}
	}

	/** Whether the contact with the given id is starred. */
	public static boolean isFavourite(Context context, String contactId) {
		Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts.STARRED },
				ContactsContract.Contacts._ID + " = ?", new String[] { contactId }, null);
		if (cursor == null) {
			return false;
		}
		try {
			// An unknown id gives no row and so false.
			return cursor.moveToFirst() && cursor.getInt(0) == 1;
		} finally {
			cursor.close();
		}
	}

	/** The phone numbers of the contact with the given id, each with its type as shown. */
	public static ArrayList getPhoneNumbers(Context context, String contactId) {
		ArrayList numbers = new ArrayList();
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.NUMBER, Phone.TYPE, Phone.LABEL },
				Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
		if (cursor == null) {
			return numbers;
		}
		while (cursor.moveToNext()) {
			String label = cursor.getString(2);
			// getTypeLabel uses the LABEL text for a custom type and the standard type name
			// otherwise. The raw label is kept alongside.
			numbers.add(new PhoneNumberEntry(cursor.getString(0), Phone.getTypeLabel(
					context.getResources(), cursor.getInt(1), label).toString(), label));
		}
		cursor.close();
		return numbers;
	}

	/** The photo of the owner's own profile, or null. */
	public static Uri getOwnerPhotoUri(Context context) {
		Cursor cursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
				new String[] { ContactsContract.Profile.PHOTO_URI }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Null when there is no profile row or when the row has no photo.
			return cursor.moveToFirst() && cursor.getString(0) != null ? Uri.parse(cursor.getString(0)) : null;
		} finally {
			cursor.close();
		}
	}
}
