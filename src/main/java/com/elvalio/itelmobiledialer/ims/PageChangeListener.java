/*
 * Keeps the three-tab header of an IMSFragmentActivity in step with its ViewPager. On each page
 * selection it shows one indicator view, hides the other two, turns the matching title white and
 * the other two black, then reloads the data for that page. The listener reads the activity's
 * title views and fragments directly, so those fields must be set before the pager fires any
 * event. Scroll-state changes are forwarded to one of two fragments.
 */
package com.elvalio.itelmobiledialer.ims;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

final class PageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

	/**
	 * Owning activity, reached for its indicator views, title TextViews, fragments and refresh
	 * methods.
	 */
	final IMSFragmentActivity activity;

	PageChangeListener(IMSFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageSelected(int position) {
		// Each case sets all three indicators and all three title colours, so the header ends up
		// the same whatever page was shown before. Positions other than 0, 1 and 2 match no case
		// and change nothing.
		switch (position) {
		case 0:
			activity.findViewById(R.id.messages_indicator).setVisibility(
					View.VISIBLE);
			activity.findViewById(R.id.group_messages_indicator)
					.setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.status_indicator).setVisibility(
					View.INVISIBLE);
			activity.messagesTitle.setTextColor(activity.getResources().getColor(
					R.color.white));
			activity.groupMessagesTitle.setTextColor(activity.getResources().getColor(
					R.color.black));
			activity.statusTitle.setTextColor(activity.getResources().getColor(
					R.color.black));
			// Pages 0 and 1 both reload through refreshList.
			activity.refreshList();
			break;
		case 1:
			activity.findViewById(R.id.messages_indicator).setVisibility(
					View.INVISIBLE);
			activity.findViewById(R.id.group_messages_indicator)
					.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.status_indicator).setVisibility(
					View.INVISIBLE);
			activity.messagesTitle.setTextColor(activity.getResources().getColor(
					R.color.black));
			activity.groupMessagesTitle.setTextColor(activity.getResources().getColor(
					R.color.white));
			activity.statusTitle.setTextColor(activity.getResources().getColor(
					R.color.black));
			activity.refreshList();
			break;
		case 2:
			activity.findViewById(R.id.messages_indicator).setVisibility(
					View.INVISIBLE);
			activity.findViewById(R.id.group_messages_indicator)
					.setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.status_indicator).setVisibility(
					View.VISIBLE);
			activity.messagesTitle.setTextColor(activity.getResources().getColor(
					R.color.black));
			activity.groupMessagesTitle.setTextColor(activity.getResources().getColor(
					R.color.black));
			activity.statusTitle.setTextColor(activity.getResources().getColor(
					R.color.white));
			// Only the third page reloads through refreshStatusList instead of refreshList.
			activity.refreshStatusList();
			break;
		}
	}

	/**
	 * Scroll progress is ignored; only selection and scroll-state changes have any effect.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		// Coming to rest goes to messagesFragment and the start of a drag to groupMessagesFragment.
		// Settling does nothing.
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			activity.messagesFragment.handlePageState();
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			activity.groupMessagesFragment.handlePageState();
			break;
		}
	}
}
