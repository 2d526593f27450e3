/*
 * Looks up connection_status through the activity and sets the given text only when the task runs.
 * As a Runnable it can be posted to the main thread, where views may be changed.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.TextView;

import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

/** Shows the dialer's connection state in the chat's header. */
final class StatusUpdateTask implements Runnable {
	private final SendMessageActivity activity;
	private final String status;

	StatusUpdateTask(SendMessageActivity activity, String status) {
		this.activity = activity;
		this.status = status;
	}

	@Override
	public void run() {
		((TextView) activity.findViewById(R.id.connection_status)).setText(status);
	}
}
