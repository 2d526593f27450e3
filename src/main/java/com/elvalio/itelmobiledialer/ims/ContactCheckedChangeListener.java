/*
 * Copies one picker row's check box state into the adapter's shared selectedNumbers, keyed by the
 * row's number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

/** Keeps the adapter's ticked numbers in step with a row's check box. */
final class ContactCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	private final ImsContactAdapter adapter;
	private final String number;

	ContactCheckedChangeListener(ImsContactAdapter adapter, String number) {
		this.adapter = adapter;
		this.number = number;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Removing first and adding only when checked keeps at most one copy of the number, even
		// if the box reports the same state twice.
		adapter.selectedNumbers.remove(number);
		if (checked) {
			adapter.selectedNumbers.add(number);
		}
	}
}
