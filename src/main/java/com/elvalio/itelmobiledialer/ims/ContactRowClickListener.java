/*
 * Makes the whole row a tap target. Toggling the row's check box fires the box's own change
 * listener, if one is set, which keeps the selection.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Tapping a picker row ticks or unticks it. */
final class ContactRowClickListener implements View.OnClickListener {
	final ImsContactAdapter adapter;
	private final ContactRowHolder holder;

	ContactRowClickListener(ImsContactAdapter adapter, ContactRowHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {
		holder.checkBox.toggle();
	}
}
