/*
 * Runs the call query off the UI thread, hands each new cursor to the fragment through keep, and
 * closes the cursor it replaces. The cursor listens for notifications on CALLS_URI, which
 * CallManager sends after deletes, so a change triggers a fresh load while the page is started.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.data.CallManager;

/**
 * Loads the VoIP page's calls, newest first, loadCount pages of 50. The calls are read again each
 * time the page starts and when a change of the calls table is notified; each result is handed to
 * the fragment's paging fields.
 */
class CallLogLoader extends AsyncTaskLoader {
	private final CallLogFragment fragment;
	/**
	 * On a content change it asks the loader to load again, or marks it changed if stopped.
	 */
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
	private Cursor cursor;

	CallLogLoader(CallLogFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	/** The rows to show, for the given number of pages. */
	Cursor query(CallManager calls) {
		// Example: loadCount 2 with pageSize 50 asks for up to 100 calls.
		return calls.getCallLogs(false, fragment.loadCount * fragment.pageSize);
	}

	/** Hands a delivered cursor to the page. */
	void keep(Cursor data) {
		fragment.cursor = data;
		fragment.lastCount = data.getCount();
	}

	@Override
	public Object loadInBackground() {
		Cursor data = query(CallManager.getInstance(getContext()));
		// Filling the cursor here makes the query run on the background thread instead of when the
		// list first draws.
		data.getCount();
		data.registerContentObserver(observer);
		// Ties the cursor to CALLS_URI so a notifyChange there reaches the registered observer.
		data.setNotificationUri(getContext().getContentResolver(), CallManager.CALLS_URI);
		return data;
	}

	@Override
	public void deliverResult(Object result) {
		Cursor data = (Cursor) result;
		// A reset loader has no page to show; the new cursor is closed so it does not leak.
		if (isReset()) {
			data.close();
			return;
		}
		Cursor old = cursor;
		cursor = data;
		// The fragment is updated even while stopped, so its paging count matches the cursor the
		// loader holds.
		keep(data);
		if (isStarted()) {
			super.deliverResult(data);
		}
		// The previous cursor is closed only after the new one is delivered, and not when the same
		// cursor is delivered again from onStartLoading.
		if (old != null && old != data) {
			old.close();
		}
	}

	@Override
	protected void onStartLoading() {
		// The calls held are shown at once, and read again for those the dialer wrote meanwhile.
		if (cursor != null) {
			deliverResult(cursor);
		}
		forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		// Cancels any running load before the held cursor is closed.
		onStopLoading();
		if (cursor != null) {
			cursor.close();
		}
		cursor = null;
	}
}
