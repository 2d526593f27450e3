/*
 * A Runnable that moves the message list's selection to row 0, the top, using the activity's list
 * as it is when the task runs.
 */
package com.elvalio.itelmobiledialer.ims;

/** Shows the first message once all are loaded. */
final class ScrollAllLoadedTask implements Runnable {
	private final SendMessageActivity activity;

	ScrollAllLoadedTask(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.messageList.setSelection(0);
	}
}
