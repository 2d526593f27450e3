package com.elvalio.itelmobiledialer.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

/**
 * Reads Android's contacts provider. Each lookup answers null when no contact matches or there is
 * no provider.
 */
public final class ContactUtils {

	private ContactUtils() {
	}

	/** The first column of the first contact whose number matches, or null. */
	private static String lookup(Context context, String number, String column) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, null,
				null, null);
		if (cursor == null) {
			return null;
		}
		try {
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
		if (id == null) {
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)));
		return stream == null ? null : BitmapFactory.decodeStream(stream);
	}

	/** The photo of the owner's own profile, or null. */
	public static Uri getOwnerPhotoUri(Context context) {
		Cursor cursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
				new String[] { ContactsContract.Profile.PHOTO_URI }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() && cursor.getString(0) != null ? Uri.parse(cursor.getString(0)) : null;
		} finally {
			cursor.close();
		}
	}
}
