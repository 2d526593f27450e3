/*
 * Reads the tag of the button's parent row and stores its number unchanged as phoneNumber, unlike
 * the row tap, which strips non-digits. Only then is the pane's onClick run with this button.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

/** Sends the IMS request for the number of the row whose ims button was tapped. */
final class ImsButtonClickListener implements View.OnClickListener {
	private final FragmentNumberAdapter adapter;

	ImsButtonClickListener(FragmentNumberAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		NumberViewHolder holder = (NumberViewHolder) ((View) v.getParent()).getTag();
		adapter.fragment.phoneNumber = holder.number;
		// The button has the options' ims_button id, so the pane sends it as that choice.
		adapter.fragment.onClick(v);
	}
}
