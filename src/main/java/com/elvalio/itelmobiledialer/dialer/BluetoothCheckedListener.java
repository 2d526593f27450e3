/*
 * Forwards the Bluetooth button's checked state to the call screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/** The Bluetooth button: passes its new state to the screen's toggleBluetooth. */
final class BluetoothCheckedListener implements CompoundButton.OnCheckedChangeListener {
	private final CallFrameGUIActivity activity;

	BluetoothCheckedListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Runs for taps and also when the code calls setChecked with a new state.
		activity.toggleBluetooth(isChecked);
	}
}
