/*
 * Handles the first request for the Bluetooth headset profile, where the user needs to see that
 * something happened. It adds only a long toast, then runs the shared connect step from the parent
 * class.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothProfile;
import android.widget.Toast;

import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

/**
 * Connects the call to the Bluetooth headset once the headset profile is reached, as
 * ResumeHeadsetListener does, and tells the user with a toast.
 */
final class HeadsetServiceListener extends ResumeHeadsetListener {

	HeadsetServiceListener(CallFrameGUIActivity activity) {
		super(activity);
	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		Toast.makeText(activity, activity.getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
		// Calling super after the toast keeps the stored proxy and the start_bluetooth request the
		// same as on the resume path.
		super.onServiceConnected(profile, proxy);
	}
}
