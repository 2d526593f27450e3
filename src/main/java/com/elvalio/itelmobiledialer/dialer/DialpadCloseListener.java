/*
 * Changes the dialpad handle's image when the drawer closes, so the handle shows it will open on
 * the next tap.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

/** The dialpad drawer has closed: its handle now shows that a tap opens it. */
final class DialpadCloseListener implements MultiDirectionSlidingDrawer.OnDrawerCloseListener {
	private final CallFrameGUIActivity activity;

	DialpadCloseListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrawerClosed() {
		// Runs after the drawer has finished closing.
		activity.handleImage.setImageResource(R.drawable.dialpad_open);
	}
}
