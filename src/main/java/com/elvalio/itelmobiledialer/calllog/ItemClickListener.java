/*
 * Handles row taps for both call log pages; exactly one of the two fragment fields is set, chosen
 * by the constructor, and it decides both the mode check and the action.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CheckBox;

/**
 * A tap on a call log row: in edit or selection mode it ticks the row, otherwise it calls the
 * row's number.
 */
final class ItemClickListener implements View.OnClickListener {
	private final CallLogFragment voipFragment;
	private final CallLogFragment2 missedFragment;
	private final String number;
	private final CheckBox checkBox;

	ItemClickListener(CallLogAdapter adapter, String number, CallLogViewHolder holder) {
		this.voipFragment = adapter.fragment;
		this.missedFragment = null;
		this.number = number;
		this.checkBox = holder.selectCheckBox;
	}

	ItemClickListener(CallLogAdapter2 adapter, String number, ViewHolder holder) {
		this.voipFragment = null;
		this.missedFragment = adapter.fragment;
		this.number = number;
		this.checkBox = holder.checkBox;
	}

	@Override
	public void onClick(View v) {
		// The VoIP page checks editMode and the missed calls page checks selectionMode.
		if (voipFragment != null ? voipFragment.editMode : missedFragment.selectionMode) {
			// Toggling changes the box's state, so its checked change listener runs as it would
			// for a tap on the box.
			checkBox.toggle();
		} else if (voipFragment != null) {
			voipFragment.selectNumber(number);
		} else {
			missedFragment.callNumber(number);
		}
	}
}
