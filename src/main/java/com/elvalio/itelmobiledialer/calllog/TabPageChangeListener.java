/*
 * Keeps the two tabs' indicators and text colours in step with the pager's current page, and ends
 * each fragment's edit or selection mode as the pager moves. It reads the activity's tab and
 * fragment fields directly, so it must be attached after onCreate has set them.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	final CallLogActivity activity;

	TabPageChangeListener(CallLogActivity callLogActivity) {
		this.activity = callLogActivity;
	}

	@Override
	public final void onPageSelected(int position) {
		// Page 0 highlights the VoIP tab with white text and a visible indicator, page 1 the
		// missed-call tab; any other position changes nothing.
		switch (position) {
		case 0:
			activity.findViewById(R.id.voip_indicator).setVisibility(
					View.VISIBLE);
			activity.findViewById(R.id.misscall_indicator).setVisibility(
					View.INVISIBLE);

			activity.voipTab.setTextColor(activity.getResources().getColor(
					R.color.white));
			activity.missedCallTab.setTextColor(activity.getResources()
					.getColor(R.color.black));
			break;

		case 1:
			activity.findViewById(R.id.voip_indicator).setVisibility(
					View.INVISIBLE);
			activity.findViewById(R.id.misscall_indicator).setVisibility(
					View.VISIBLE);
			activity.voipTab.setTextColor(activity.getResources().getColor(
					R.color.black));
			activity.missedCallTab.setTextColor(activity.getResources()
					.getColor(R.color.white));
			break;
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		// Coming to rest exits edit mode on the VoIP page, and the start of a drag exits selection
		// mode on the missed-call page. Settling does nothing.
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			activity.voipFragment.exitEditMode();
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			activity.missedCallFragment.exitSelectionMode();
			break;
		}
	}
}
