/*
 * Forwards every change of the speaker toggle, including one set from code, to the call screen's
 * static setSpeaker, with the screen passed along.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/** The speaker button: passes its new state to the screen's setSpeaker. */
final class SpeakerCheckedListener implements CompoundButton.OnCheckedChangeListener {
	private final CallFrameGUIActivity activity;

	SpeakerCheckedListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		CallFrameGUIActivity.setSpeaker(activity, isChecked);
	}
}
