package com.elvalio.itelmobiledialer.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for Android's contacts provider, which Robolectric lacks. It keeps contacts in memory
 * and answers just the queries the app makes. Runs and tests fill it through insert():
 * content://com.android.contacts/contacts takes display_name, starred, photo (image bytes) and
 * is_user_profile (1: the owner's own profile, left out of the contacts list);
 * content://com.android.contacts/phones takes contact_id, data1 (the number), data2 (the type)
 * and data3 (the label).
 */
public class ContactsProviderStub extends ContentProvider {
	private SQLiteDatabase db;

	/** Registers a new, empty stand-in under the contacts authority. */
	public static ContactsProviderStub install() {
		return Robolectric.setupContentProvider(ContactsProviderStub.class,
				ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
				+ " photo BLOB, starred INTEGER DEFAULT 0, lookup TEXT, is_user_profile INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " data1 TEXT, data2 INTEGER DEFAULT 2, data3 TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("phone_lookup")) {
			return phoneLookup(uri.getLastPathSegment(), projection);
		}
		if (path.get(0).equals("profile")) {
			return db.rawQuery("SELECT 'content://com.android.contacts/contacts/' || _id || '/photo' AS photo_uri"
					+ " FROM contacts WHERE is_user_profile = 1 AND photo IS NOT NULL", null);
		}
		// A picked contact (contacts/ID)
		if (path.get(0).equals("contacts") && path.size() == 2) {
			// Selection, its arguments and sort order are all ignored for contacts/ID, unlike
			// Android's contacts provider, which applies them to the matched contact.
			return db.query("contacts", projection, "_id = ?", new String[] { path.get(1) }, null, null, null);
		}
		if (path.get(0).equals("contacts") && path.size() == 3 && path.get(2).equals("photo")) {
			return db.rawQuery("SELECT photo AS data15 FROM contacts WHERE _id = ? AND photo IS NOT NULL",
					new String[] { path.get(1) });
		}
		String table = path.size() == 1 && path.get(0).equals("contacts") ? CONTACTS
				: path.size() == 2 && path.get(1).equals("phones") ? PHONES : null;
		if (table == null) {
			return null;
		}
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table);
		return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * content://com.android.contacts/contacts as the phone book reads it: _id, display_name, lookup,
	 * starred, photo_id (set when there is a photo), has_phone_number.
	 */
	private static final String CONTACTS = "(SELECT _id, display_name, lookup, starred,"
			+ " CASE WHEN photo IS NULL THEN NULL ELSE _id END AS photo_id,"
			+ " EXISTS (SELECT 1 FROM phones WHERE contact_id = contacts._id) AS has_phone_number"
			+ " FROM contacts WHERE is_user_profile = 0)";

	/** content://com.android.contacts/data/phones: each number with its contact's name. */
	private static final String PHONES = "(SELECT p._id, p.contact_id, p.data1, p.data2, p.data3,"
			+ " c.display_name FROM phones p JOIN contacts c ON c._id = p.contact_id)";

	/** Opens a contact's photo (content://com.android.contacts/contacts/ID/photo). */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor photo = query(uri, null, null, null, null);
		if (photo == null || !photo.moveToFirst()) {
			throw new FileNotFoundException(uri.toString());
		}
		try {
			File file = File.createTempFile("photo", null, getContext().getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			out.write(photo.getBlob(0));
			out.close();
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		} finally {
			photo.close();
		}
	}

	/** The contacts with a number that matches, one row per matching number. */
	private Cursor phoneLookup(String number, String[] projection) {
		Cursor rows = db.rawQuery("SELECT c._id, c.display_name, c.lookup, c.starred, p.data1 AS number,"
				+ " p.data2 AS type, p.data3 AS label,"
				+ " CASE WHEN c.photo IS NULL THEN NULL ELSE 'content://com.android.contacts/contacts/' || c._id"
				+ " || '/photo' END AS photo_uri FROM phones p JOIN contacts c ON c._id = p.contact_id",
				null);
		MatrixCursor result = new MatrixCursor(projection);
		while (rows.moveToNext()) {
			if (PhoneNumberUtils.compare(number, rows.getString(rows.getColumnIndex("number")))) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					row[i] = rows.getString(rows.getColumnIndexOrThrow(projection[i]));
				}
				result.addRow(row);
			}
		}
		rows.close();
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
	}

	/**
	 * Selection and its arguments are ignored, and the row changed is always the contact whose _id
	 * is the URI's last segment, unlike Android's contacts provider, which applies the selection.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// A contact's starred flag: content://com.android.contacts/contacts/ID.
		int count = db.update("contacts", values, "_id = ?", new String[] { uri.getLastPathSegment() });
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and always returns 0, unlike Android's contacts provider, which removes
		// the matching rows and returns how many it removed.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, unlike Android's contacts provider, which reports a MIME type
		// for its contact and data URIs.
		return null;
	}
}
