/*
 * Does for SMS what ImsButtonClickListener does for IMS: the number comes from the tag of the
 * button's parent row, kept as formatted, and is stored before fragment.onClick runs.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

/** Sends the SMS request for the number of the row whose sms button was tapped. */
final class SmsButtonClickListener implements View.OnClickListener {
	private final FragmentNumberAdapter adapter;

	SmsButtonClickListener(FragmentNumberAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		NumberViewHolder holder = (NumberViewHolder) ((View) v.getParent()).getTag();
		adapter.fragment.phoneNumber = holder.number;
		// The button has the options' sms_button id, so the pane sends it as that choice.
		adapter.fragment.onClick(v);
	}
}
