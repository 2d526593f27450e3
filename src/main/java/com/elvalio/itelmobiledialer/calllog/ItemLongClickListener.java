/*
 * Returns an unconsumed long press so the row's default handling runs.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A long press on a call log row is left to the list, which opens the row's context menu.
 */
final class ItemLongClickListener implements View.OnLongClickListener {

	/**
	 * The adapter is not kept.
	 */
	ItemLongClickListener(android.support.v4.widget.CursorAdapter adapter) {
	}

	@Override
	public boolean onLongClick(View v) {
		// Not consuming the press lets the view open its context menu.
		return false;
	}
}
