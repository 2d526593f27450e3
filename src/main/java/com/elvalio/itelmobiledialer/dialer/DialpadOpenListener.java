/*
 * Reacts to the dialpad drawer finishing its opening slide by swapping the call screen's handle
 * image to the close icon; the screen is held only to reach that handle view.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

/** The dialpad drawer has opened: its handle now shows that a tap closes it. */
final class DialpadOpenListener implements MultiDirectionSlidingDrawer.OnDrawerOpenListener {
	private final CallFrameGUIActivity activity;

	DialpadOpenListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrawerOpened() {
		activity.handleImage.setImageResource(R.drawable.dialpad_close);
	}
}
