/*
 * Forwards every change of the sound toggle, including one set from code, to the call screen's
 * static setSound, with the screen passed along.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/** The sound button: passes its new state to the screen's setSound. */
final class SoundCheckedListener implements CompoundButton.OnCheckedChangeListener {
	private final CallFrameGUIActivity activity;

	SoundCheckedListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		CallFrameGUIActivity.setSound(activity, isChecked);
	}
}
