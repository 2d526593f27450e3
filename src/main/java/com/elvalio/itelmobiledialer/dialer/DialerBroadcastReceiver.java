/*
 * Registered by the call screen for the dialer's replies. On connected it resets and starts a once
 * a second timer on timerText and a quality update on qualityBar; on ended it stops the timer and
 * closes the screen. The receiver is itself the timer's Runnable, so removeCallbacks(this) is what
 * stops it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

/**
 * Takes the dialer's replies to the in-call screen: local broadcasts on ACTION, each with the key
 * CALL_STATE and one of its values. While the call is connected, it shows the call's time, once a
 * second.
 */
public final class DialerBroadcastReceiver extends BroadcastReceiver implements Runnable {
	public static final String ACTION = "com.elvalio.dialer.broadcastfromdialer";
	public static final String CALL_STATE = "to_call";
	/** The call is connected: the timer starts and the link quality is shown. */
	public static final String CONNECTED = "connected";
	/** The call has ended: the screen closes. */
	public static final String ENDED = "ended";

	private final CallFrameGUIActivity activity;
	private final QualityBarTask qualityTask;
	/**
	 * Elapsed time since boot, so changes of the wall clock do not skew the shown duration.
	 */
	private long connectedAt;

	DialerBroadcastReceiver(CallFrameGUIActivity activity) {
		this.activity = activity;
		this.qualityTask = new QualityBarTask(activity);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(CALL_STATE);
		if (CONNECTED.equals(state)) {
			activity.statusText.setText(activity.getString(R.string.connected));
			connectedAt = SystemClock.elapsedRealtime();
			// A repeated reply restarts the timer and the quality updates rather than adding more.
			activity.timerText.removeCallbacks(this);
			activity.qualityBar.removeCallbacks(qualityTask);
			// Shows 0 seconds at once; run then reposts itself.
			run();
			activity.showOutgoingCallUi();
			activity.qualityBar.setVisibility(View.VISIBLE);
			activity.qualityBar.post(qualityTask);
		} else if (ENDED.equals(state)) {
			// Stops the timer before the screen closes so it does not keep posting.
			activity.timerText.removeCallbacks(this);
			activity.hideQualityBar();
			activity.finish();
		}
	}

	@Override
	public void run() {
		// Whole seconds since connecting: 125400 ms gives 125, the part below a second dropped.
		activity.timerText.setText(DurationFormatter.format((SystemClock.elapsedRealtime() - connectedAt) / 1000));
		// Repeats until removeCallbacks is called with this receiver.
		activity.timerText.postDelayed(this, 1000);
	}
}
