package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;

import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

/**
 * Takes the dialer's replies to the in-call screen: local broadcasts on ACTION, each with the key
 * CALL_STATE and one of its values.
 */
public final class DialerBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.elvalio.dialer.broadcastfromdialer";
	public static final String CALL_STATE = "to_call";
	/** The call is connected: the timer starts and the link quality is shown. */
	public static final String CONNECTED = "connected";
	/** The call has ended: the screen closes. */
	public static final String ENDED = "ended";

	private final CallFrameGUIActivity activity;

	DialerBroadcastReceiver(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(CALL_STATE);
		Chronometer timer = (Chronometer) activity.timerText;
		if (CONNECTED.equals(state)) {
			activity.statusText.setText(activity.getString(R.string.connected));
			timer.setBase(SystemClock.elapsedRealtime());
			timer.start();
			activity.showOutgoingCallUi();
			activity.qualityBar.setVisibility(View.VISIBLE);
			activity.qualityBar.post(new QualityBarTask(activity));
		} else if (ENDED.equals(state)) {
			timer.stop();
			activity.hideQualityBar();
			activity.finish();
		}
	}
}
