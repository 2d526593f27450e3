/*
 * A loop that reschedules itself: each run refreshes the quality bar and posts itself again on the
 * bar's own view.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

/**
 * Refreshes the link-quality bar every second while it is shown; hiding the bar ends it.
 */
final class QualityBarTask implements Runnable {
	static final long PERIOD_MS = 1000;

	private final CallFrameGUIActivity activity;

	QualityBarTask(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Once the bar is hidden, no new post is made, so showing the bar again needs a new post.
		if (activity.qualityBar.getVisibility() == View.VISIBLE) {
			CallFrameGUIActivity.updateLinkQuality(activity);
			activity.qualityBar.postDelayed(this, PERIOD_MS);
		}
	}
}
