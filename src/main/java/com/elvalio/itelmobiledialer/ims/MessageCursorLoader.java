/*
 * Serves as loader 0 of the chat screen. Each load reads number, groupId, requestedCount and
 * pageSize from the activity, so raising requestedCount and restarting the loader widens the
 * window. With pageSize 50 and requestedCount 2, it asks CallManager for 100 rows.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.data.CallManager;

/**
 * Loads the chat's latest requestedCount x 50 messages, oldest first, and tells the chat how
 * many rows came (cursorPosition).
 */
final class MessageCursorLoader extends AsyncTaskLoader {
	private final SendMessageActivity activity;
	/**
	 * The cursor last delivered, kept so it can be closed when it is replaced or the loader is
	 * reset.
	 */
	private Cursor cursor;

	MessageCursorLoader(SendMessageActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public Object loadInBackground() {
		Cursor cursor = CallManager.getInstance(getContext()).getMessages(activity.number,
				activity.groupId, activity.requestedCount * activity.pageSize);
		// getCount makes the query run here on the background thread rather than later on the UI
		// thread.
		cursor.getCount();
		return cursor;
	}

	@Override
	public void deliverResult(Object data) {
		// The list holds the new cursor once it is delivered, so the one before it is closed.
		Cursor old = cursor;
		cursor = (Cursor) data;
		// cursorPosition is set before the list receives the new cursor.
		activity.cursorPosition = cursor.getCount();
		super.deliverResult(data);
		if (old != null && old != cursor) {
			old.close();
		}
	}

	@Override
	protected void onReset() {
		if (cursor != null) {
			cursor.close();
		}
		cursor = null;
	}

	@Override
	protected void onStartLoading() {
		// Every start loads again, even when a cursor is already held.
		forceLoad();
	}
}
