/*
 * Forwards every change of the mute toggle, including one set from code, to the call screen's
 * static setMute, with the screen passed along.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/** The mute button: passes its new state to the screen's setMute. */
final class MuteCheckedListener implements CompoundButton.OnCheckedChangeListener {
	private final CallFrameGUIActivity activity;

	MuteCheckedListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		CallFrameGUIActivity.setMute(activity, isChecked);
	}
}
