/*
 * Opens one shared SQLite database per process and offers typed reads and writes over its tables.
 * Reads return cursors or single values through firstValue and intValue, which close their cursor
 * themselves; cursors returned to callers must be closed by them. Each call log delete ends with a
 * notifyChange on CALLS_URI so that cursors registered on that uri, such as the call log loaders',
 * reload.
 */
package com.elvalio.itelmobiledialer.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's own database. The dialer writes calls, messages, groups and presence into it and the
 * screens read them. calls: _id, number, duration (seconds), type (1 incoming, 0 outgoing, 2
 * missed), date (ms). subscribed_numbers: number (digits only), the numbers that use the service.
 * messages: _id, number (the contact, or the sender in a group), groupid (null outside groups),
 * body, incoming (1 received, 0 sent), date (ms), read (0 unread). groups: groupid, name, members
 * (numbers joined by ";"), manageflag, leaveflag (1 allowed). imscontacts: number, name (the
 * contacts with IMS). presence: number, presencestate (1 online, 2 busy, 3 away, 4 offline),
 * presencenote, onlinestate (1 online). Numbers are stored as normalizeNumber gives them.
 */
public class CallManager extends SQLiteOpenHelper {

	/** Cursors over the calls table are told of changes through this uri. */
	public static final Uri CALLS_URI = Uri.parse("content://com.elvalio.itelmobiledialer/calls");

	/**
	 * Built with the application context, so it never holds an activity.
	 */
	private static CallManager instance;
	private final Context context;

	private CallManager(Context context) {
		// onCreate runs only when this database file does not exist yet.
		super(context, "mobiledialer.db", null, 1);
		this.context = context;
	}

	/**
	 * Synchronized so that two threads cannot each build a helper.
	 */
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
		db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
				+ " groupid TEXT, body TEXT, incoming INTEGER, date INTEGER, read INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE groups (groupid TEXT PRIMARY KEY, name TEXT, members TEXT,"
				+ " manageflag INTEGER DEFAULT 1, leaveflag INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE imscontacts (number TEXT PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE presence (number TEXT PRIMARY KEY, presencestate INTEGER,"
				+ " presencenote TEXT, onlinestate INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** All calls, or only missed ones, newest first, at most limit rows. */
	public Cursor getCallLogs(boolean missedOnly, int limit) {
		// limit is passed as the LIMIT clause; a limit of 0 gives no rows.
		return getReadableDatabase().query("calls", null, missedOnly ? "type = 2" : null, null,
				null, null, "date DESC", String.valueOf(limit));
	}

	/** Deletes the calls whose ids are listed, separated by commas ("3,7,9"). */
	public void deleteCallLog(String commaSeparatedIds) {
		// An empty list deletes nothing and sends no notification.
		if (commaSeparatedIds.length() == 0) {
			return;
		}
		// Example: "3,7,9" gives three ids and the clause "_id IN (?,?,?)"; a trailing comma, as
		// in "3,7,", is dropped by split and gives two.
		String[] ids = commaSeparatedIds.split(",");
		StringBuilder placeholders = new StringBuilder("?");
		for (int i = 1; i < ids.length; i++) {
			placeholders.append(",?");
		}
		// The ids are bound as arguments, not spliced into the SQL.
		getWritableDatabase().delete("calls", "_id IN (" + placeholders + ")", ids);
		// Cursors registered on CALLS_URI are told, so the call log pages reload.
		context.getContentResolver().notifyChange(CALLS_URI, null);
	}

	public void deleteAllCallLogs() {
		getWritableDatabase().delete("calls", null, null);
		context.getContentResolver().notifyChange(CALLS_URI, null);
	}

	/** Deletes every missed call (type 2) and keeps the others. */
	public void deleteMissedCallLogs() {
		// The bound "2" is compared as a number because the column has integer affinity.
		getWritableDatabase().delete("calls", "type = ?", new String[] { "2" });
		context.getContentResolver().notifyChange(CALLS_URI, null);
	}

	/**
	 * Whether the number (digits only) uses the service. The dialer keeps those numbers in table
	 * subscribed_numbers (number).
	 */
	public boolean isSubscribedNumber(String number) {
		// Matches exactly, so the number must be given in the digits-only form that
		// normalizeNumber gives.
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT 1 FROM subscribed_numbers WHERE number = ?", new String[] { number });
		try {
			// True exactly when at least one row exists.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/** The number with its non-digits dropped: "+1 555-0100" gives "15550100". */
	public String normalizeNumber(String number) {
		// Keeps only the characters 0 to 9; null stays null and a number with no digits becomes an
		// empty string.
		return number == null ? null : number.replaceAll("\\D", "");
	}

	/** The first column of the first row, or null when there is none or no key. */
	private String firstValue(String sql, String key) {
		// A null key gives null without querying.
		if (key == null) {
			return null;
		}
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { key });
		try {
			// Only the first row's first column is read, as text; a NULL value also gives null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private int intValue(String sql, String key) {
		String value = firstValue(sql, key);
		// No row or a NULL value gives 0, which is none of the listed presence states; text that
		// is not a number throws NumberFormatException.
		return value == null ? 0 : Integer.parseInt(value);
	}

	public int getOnlineState(String number) {
		return intValue("SELECT onlinestate FROM presence WHERE number = ?", number);
	}

	public int getPresenceState(String number) {
		return intValue("SELECT presencestate FROM presence WHERE number = ?", number);
	}

	public String getGroupName(String groupId) {
		return firstValue("SELECT name FROM groups WHERE groupid = ?", groupId);
	}

	public int getManageFlag(String groupId) {
		return intValue("SELECT manageflag FROM groups WHERE groupid = ?", groupId);
	}

	public int getLeaveFlag(String groupId) {
		return intValue("SELECT leaveflag FROM groups WHERE groupid = ?", groupId);
	}

	/** The messages received from the number outside groups and not yet read. */
	public int getUnreadMessageCount(String number) {
		// COUNT always gives one row, so the result is never the no-row 0 but the real count.
		return intValue("SELECT COUNT(*) FROM messages WHERE number = ? AND groupid IS NULL"
				+ " AND incoming = 1 AND read = 0", number);
	}

	/**
	 * The IMS contacts, or just the given numbers, with _id, number, name, presencestate and
	 * presencenote.
	 */
	public Cursor getImsContacts(String[] numbers) {
		String from = "imscontacts";
		if (numbers != null) {
			// The first select produces no rows but names the column; each UNION ALL adds one row
			// bound to a number. Two numbers give "(SELECT NULL AS number WHERE 0 UNION ALL SELECT
			// ? UNION ALL SELECT ?)"; an empty array gives an empty cursor.
			StringBuilder select = new StringBuilder("(SELECT NULL AS number WHERE 0");
			for (int i = 0; i < numbers.length; i++) {
				select.append(" UNION ALL SELECT ?");
			}
			from = select.append(")").toString();
		}
		// The left joins keep numbers with no contact or presence row, with null name and states.
		// The number is also _id, the column cursor adapters need; blank or null names sort by
		// their number.
		return getReadableDatabase().rawQuery("SELECT n.number AS _id, n.number, c.name, p.presencestate,"
				+ " p.presencenote FROM " + from + " n LEFT JOIN imscontacts c ON c.number = n.number"
				+ " LEFT JOIN presence p ON p.number = n.number"
				+ " ORDER BY COALESCE(NULLIF(c.name, ''), n.number)", numbers);
	}

	/**
	 * The conversations, latest first, with _id, title (the number, or the group's name) and body
	 * (the last message); groups also with groupid and members.
	 */
	public Cursor getConversations(boolean groups) {
		if (groups) {
			// The inner select uses SQLite's rule that bare columns next to MAX come from the row
			// holding the maximum, so body is each group's latest message. Groups without messages
			// have a null date and sort last.
			return getReadableDatabase().rawQuery("SELECT g.rowid AS _id, g.groupid, g.members,"
					+ " g.name AS title, m.body FROM groups g LEFT JOIN (SELECT groupid, body, MAX(date)"
					+ " AS date FROM messages GROUP BY groupid) m ON m.groupid = g.groupid ORDER BY m.date DESC",
					null);
		}
		// Each number's row carries the _id, body and date of its latest message outside groups.
		return getReadableDatabase().rawQuery("SELECT _id, number AS title, body, MAX(date) AS date"
				+ " FROM messages WHERE groupid IS NULL GROUP BY number ORDER BY date DESC", null);
	}

	/** The latest messages of the group, else of the number, at most limit, oldest first. */
	public Cursor getMessages(String number, String groupId, int limit) {
		// A group id takes precedence, and the number is ignored when one is given.
		String key = groupId != null ? groupId : number;
		// The inner query takes the newest rows and the outer one reverses them: with 50 messages
		// and limit 20, the 20 latest come back earliest first, with _id breaking ties within one
		// date.
		return getReadableDatabase().rawQuery("SELECT * FROM (SELECT * FROM messages WHERE "
				+ (groupId != null ? "groupid = ?" : "number = ? AND groupid IS NULL")
				+ " ORDER BY date DESC, _id DESC LIMIT ?) ORDER BY date, _id",
				new String[] { key == null ? "" : key, String.valueOf(limit) });
	}

	public void deleteMessage(long id) {
		// An unknown id deletes nothing.
		getWritableDatabase().delete("messages", "_id = ?", new String[] { String.valueOf(id) });
	}
}
