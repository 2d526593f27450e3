package com.elvalio.itelmobiledialer.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * Stand-in for Android's contacts provider, which Robolectric lacks. It keeps contacts in memory
 * and answers just the queries the app makes. Runs and tests fill it through insert():
 * content://com.android.contacts/contacts takes display_name, starred and photo (image bytes);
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
				+ " photo BLOB, starred INTEGER DEFAULT 0, lookup TEXT)");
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
		// A picked contact (contacts/ID) and the numbers of a contact (data/phones)
		if (path.get(0).equals("contacts") && path.size() == 2) {
			return db.query("contacts", projection, "_id = ?", new String[] { path.get(1) }, null, null, null);
		}
		if (path.get(0).equals("data") && path.size() == 2 && path.get(1).equals("phones")) {
			return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
		}
		if (path.get(0).equals("contacts") && path.size() == 3 && path.get(2).equals("photo")) {
			return db.rawQuery("SELECT photo AS data15 FROM contacts WHERE _id = ? AND photo IS NOT NULL",
					new String[] { path.get(1) });
		}
		return null;
	}

	/** The contacts with a number that matches, one row per matching number. */
	private Cursor phoneLookup(String number, String[] projection) {
		Cursor rows = db.rawQuery("SELECT c._id, c.display_name, c.lookup, c.starred, p.data1 AS number,"
				+ " p.data2 AS type, p.data3 AS label FROM phones p JOIN contacts c ON c._id = p.contact_id",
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

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
