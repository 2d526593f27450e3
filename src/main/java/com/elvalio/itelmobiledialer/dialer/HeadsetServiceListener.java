package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.widget.Toast;

import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

/**
 * Connects the call to the Bluetooth headset once the headset profile is reached. When the profile
 * goes away, it is reached again on the screen's next resume.
 */
final class HeadsetServiceListener implements BluetoothProfile.ServiceListener {
	private final CallFrameGUIActivity activity;

	HeadsetServiceListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		activity.bluetoothHeadset = (BluetoothHeadset) proxy;
		Toast.makeText(activity, activity.getString(R.string.bluetooth_on), 3000).show();
		activity.sendToDialer("from_call", "start_bluetooth");
	}

	@Override
	public void onServiceDisconnected(int profile) {
		activity.bluetoothHeadset = null;
		if (activity.bluetoothButton.isChecked()) {
			CallFrameGUIActivity.requestBluetoothOnResume(activity);
		}
	}
}
