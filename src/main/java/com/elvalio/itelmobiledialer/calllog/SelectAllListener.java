/*
 * Handles the select-all box for either page; one fragment field is set, and the selection list,
 * cursor and adapter used come from that fragment.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;

/**
 * Select-all ticks every loaded row of the page, and unticking it clears the selection.
 */
final class SelectAllListener implements View.OnClickListener {
	private final CallLogFragment voipFragment;
	private final CallLogFragment2 missedFragment;

	SelectAllListener(CallLogFragment fragment) {
		this.voipFragment = fragment;
		this.missedFragment = null;
	}

	SelectAllListener(CallLogFragment2 fragment) {
		this.voipFragment = null;
		this.missedFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		ArrayList selectedIds = voipFragment != null ? voipFragment.selectedIds
				: missedFragment.selectedIds;
		Cursor cursor = voipFragment != null ? voipFragment.cursor : missedFragment.cursor;
		// The list is emptied first so ticking never duplicates ids; with no cursor loaded yet,
		// the selection stays empty.
		selectedIds.clear();
		if (((CheckBox) v).isChecked() && cursor != null) {
			// Walks every loaded row, not only visible ones; example: rows with _id 4, 7 and 9
			// give the selection [4, 7, 9].
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				selectedIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
			}
		}
		if (voipFragment != null) {
			// Rows are bound again so each check box can show the new selection.
			voipFragment.adapter.notifyDataSetChanged();
		} else {
			missedFragment.adapter.notifyDataSetChanged();
		}
	}
}
