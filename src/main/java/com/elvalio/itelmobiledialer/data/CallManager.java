package com.elvalio.itelmobiledialer.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's own database. The dialer writes calls into it and the screens read them. Table calls:
 * _id, number, duration (seconds), type (1 incoming, 0 outgoing, 2 missed), date (ms).
 */
public class CallManager extends SQLiteOpenHelper {

	/** Cursors over the calls table are told of changes through this uri. */
	public static final Uri CALLS_URI = Uri.parse("content://com.elvalio.itelmobiledialer/calls");

	private static CallManager instance;
	private final Context context;

	private CallManager(Context context) {
		super(context, "mobiledialer.db", null, 1);
		this.context = context;
	}

	public static synchronized CallManager getInstance(Context context) {
		if (instance == null) {
			instance = new CallManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, "
				+ "duration INTEGER, type INTEGER, date INTEGER)");
		db.execSQL("CREATE TABLE subscribed_numbers (number TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** All calls, or only missed ones, newest first, at most limit rows. */
	public Cursor getCallLogs(boolean missedOnly, int limit) {
		return getReadableDatabase().query("calls", null, missedOnly ? "type = 2" : null, null,
				null, null, "date DESC", String.valueOf(limit));
	}

	/** Deletes the calls whose ids are listed, separated by commas ("3,7,9"). */
	public void deleteCallLog(String commaSeparatedIds) {
		if (commaSeparatedIds.length() == 0) {
			return;
		}
		String[] ids = commaSeparatedIds.split(",");
		StringBuilder placeholders = new StringBuilder("?");
		for (int i = 1; i < ids.length; i++) {
			placeholders.append(",?");
		}
		getWritableDatabase().delete("calls", "_id IN (" + placeholders + ")", ids);
		context.getContentResolver().notifyChange(CALLS_URI, null);
	}

	public void deleteAllCallLogs() {
		getWritableDatabase().delete("calls", null, null);
		context.getContentResolver().notifyChange(CALLS_URI, null);
	}

	/**
	 * Whether the number (digits only) uses the service. The dialer keeps those numbers in table
	 * subscribed_numbers (number).
	 */
	public boolean isSubscribedNumber(String number) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT 1 FROM subscribed_numbers WHERE number = ?", new String[] { number });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}
}
