/*
 * A Runnable that recomputes the list selection when it runs, from the adapter's row count,
 * requestedCount and pageSize.
 */
package com.elvalio.itelmobiledialer.ims;

/** Keeps the row that was at the top in view after older messages came in above it. */
final class ScrollAfterLoadMoreTask implements Runnable {
	private final SendMessageActivity activity;

	ScrollAfterLoadMoreTask(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// With 60 rows, pageSize 20 and requestedCount 3, the selection is 60 - 2 * 20 = 20.
		activity.messageList.setSelection(activity.messageAdapter.getCount()
				- (activity.requestedCount - 1) * activity.pageSize);
	}
}
