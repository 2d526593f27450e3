/*
 * Base listener for the headset profile proxy. On connect it stores the proxy on the call screen
 * and asks the dialer to start Bluetooth, and HeadsetServiceListener reuses this step.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

/**
 * Connects the call to the Bluetooth headset again when the screen resumes, without a toast. When
 * the profile goes away, it is reached again on the screen's next resume.
 */
class ResumeHeadsetListener implements BluetoothProfile.ServiceListener {
	final CallFrameGUIActivity activity;

	ResumeHeadsetListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		activity.bluetoothHeadset = (BluetoothHeadset) proxy;
		activity.sendToDialer("from_call", "start_bluetooth");
	}

	@Override
	public void onServiceDisconnected(int profile) {
		// The proxy is cleared so that no code uses a headset that is gone.
		activity.bluetoothHeadset = null;
		// Only a Bluetooth button that is still checked asks to reconnect, so a user who turned
		// Bluetooth off stays off.
		if (activity.bluetoothButton.isChecked()) {
			CallFrameGUIActivity.requestBluetoothOnResume(activity);
		}
	}
}
