/*
 * A Runnable that carries one drawable id for the chat's connection indicator, so the change can
 * be posted to run later on the thread that owns the view.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;

import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

/** Shows whether the server is online in the chat's header. */
final class IndicatorUpdateTask implements Runnable {
	private final SendMessageActivity activity;
	private final int resId;

	IndicatorUpdateTask(SendMessageActivity activity, int resId) {
		this.activity = activity;
		this.resId = resId;
	}

	@Override
	public void run() {
		((ImageView) activity.findViewById(R.id.connection_indicator)).setImageResource(resId);
	}
}
