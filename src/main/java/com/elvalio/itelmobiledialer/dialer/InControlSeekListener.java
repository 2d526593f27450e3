/*
 * Turns each move of the in gain bar into a label update and a message to the dialer. The label
 * helpers and sendToDialer are on the call screen, which this listener holds.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

/**
 * The in gain bar: a move highlights the new level's label alone and sends the level (1 for the
 * bar's start) to the dialer under "in_control".
 */
final class InControlSeekListener implements SeekBar.OnSeekBarChangeListener {
	private final CallFrameGUIActivity activity;

	InControlSeekListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Clearing all labels first leaves only the new level highlighted.
		CallFrameGUIActivity.resetControlLabel(activity, bar);
		CallFrameGUIActivity.highlightControlLabel(activity, bar, progress + 1);
		// Progress counts from 0 and levels from 1, so progress 4 sends "5". fromUser is not
		// checked, so a progress set from code also reaches the dialer.
		activity.sendToDialer("in_control", String.valueOf(progress + 1));
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}
}
