/*
 * Does for the activity what DetailsDialpadReceiver does for the pane. On any intent it hides
 * optionsLayout and lets phoneNumberList take clicks again, reading the activity's fields when the
 * broadcast arrives.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/** When the dialer's dialpad takes over, the details screen closes its call options. */
final class DialpadReceiver extends BroadcastReceiver {
	private final ShowDetailsActivity activity;

	DialpadReceiver(ShowDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.optionsLayout.setVisibility(View.GONE);
		activity.phoneNumberList.setClickable(true);
	}
}
