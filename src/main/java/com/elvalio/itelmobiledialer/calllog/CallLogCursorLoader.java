/*
 * Reuses CallLogLoader's loading, delivery and reload logic but reads only missed calls and
 * reports the count to the missed calls fragment.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.data.CallManager;

/**
 * Loads the missed calls page the way CallLogLoader loads the VoIP page.
 */
final class CallLogCursorLoader extends CallLogLoader {
	private final CallLogFragment2 fragment;

	CallLogCursorLoader(CallLogFragment2 fragment, Context context) {
		// The base loader gets no fragment, so both query and keep must stay overridden here.
		super(null, context);
		this.fragment = fragment;
	}

	@Override
	Cursor query(CallManager calls) {
		// Example: loadCount 3 with pageSize 50 asks for up to 150 missed calls.
		return calls.getCallLogs(true, fragment.loadCount * fragment.pageSize);
	}

	@Override
	void keep(Cursor data) {
		fragment.cursor = data;
		// totalCount, unlike lastCount, is what this page's fragment reads as its row count.
		fragment.totalCount = data.getCount();
	}
}
