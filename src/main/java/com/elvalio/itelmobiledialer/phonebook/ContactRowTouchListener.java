/*
 * Hides the index letter on any touch. Returning false leaves the touch unconsumed, so the row's
 * click and the list's scrolling still happen.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the list ends any side index jump: the index letter is hidden. */
final class ContactRowTouchListener implements View.OnTouchListener {
	private final ContactsCursorAdapter adapter;

	ContactRowTouchListener(ContactsCursorAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		adapter.phonebook.indexLetterView.setVisibility(View.INVISIBLE);
		return false;
	}
}
