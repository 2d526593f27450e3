/*
 * A Runnable that selects the last adapter row, count - 1. It reads the count when it runs, not
 * when it is created.
 */
package com.elvalio.itelmobiledialer.ims;

/** Shows the newest message after a send. */
final class ScrollAfterSendTask implements Runnable {
	private final SendMessageActivity activity;

	ScrollAfterSendTask(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
	}
}
