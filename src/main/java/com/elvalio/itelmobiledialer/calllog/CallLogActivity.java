/*
 * Hosts the call log screen as a two-page pager, with the VoIP log fragment at position 0 and the
 * missed-call fragment at position 1, plus tab labels, indicators and a shared delete button.
 * onCreate builds both fragments and the adapter, then hands page changes to
 * TabPageChangeListener, which reads this activity's tab and fragment fields directly. onClick
 * sends a delete press to whichever fragment is on screen, and the back key goes to the parent
 * RootActivity.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import java.util.ArrayList;

public class CallLogActivity extends FragmentActivity implements
		View.OnClickListener {

	TextView voipTab, missedCallTab;
	private ViewPager viewPager;
	private android.support.v4.app.FragmentPagerAdapter pagerAdapter;
	private Button deleteButton;
	CallLogFragment voipFragment = null;
	CallLogFragment2 missedCallFragment = null;
	/**
	 * Holds the pages in adapter order; index 0 must stay the VoIP fragment and index 1 the
	 * missed-call one, because onClick and the page listener switch on those positions.
	 */
	ArrayList fragments = new ArrayList();

	/*
	 * Voip/missed call screen change and delete action.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {

		int currentTab;
		// Read before the switch, so a delete press acts on the page shown at the moment of the
		// click.
		currentTab = viewPager.getCurrentItem();

		switch (view.getId()) {
		case R.id.voip_log:
			viewPager.setCurrentItem(0);
			break;

		case R.id.misscall_log:
			viewPager.setCurrentItem(1);
			break;

		case R.id.delete_button:
			if (currentTab == 0) {
				voipFragment.toggleEditMode();
			} else if (currentTab == 1) {
				missedCallFragment.toggleSelectionMode();
			}
			break;
		}
	}

	/*
	 * Setup view layout and adapter.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllog_activity_layout_rdx);
		voipTab = (TextView) findViewById(R.id.voip_tab);
		missedCallTab = (TextView) findViewById(R.id.misscall_tab);
		deleteButton = (Button) findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		voipFragment = new CallLogFragment();
		fragments.add(voipFragment);

		missedCallFragment = new CallLogFragment2();
		fragments.add(missedCallFragment);

		pagerAdapter = new CallLogPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// The page listener is attached only at the end, so no page-selected callback fires for
		// the starting page; these lines set by hand the same look that the listener applies for
		// page 0.
		viewPager.setCurrentItem(0);
		findViewById(R.id.voip_indicator).setVisibility(View.VISIBLE);
		findViewById(R.id.misscall_indicator).setVisibility(View.INVISIBLE);
		voipTab.setTextColor(getResources().getColor(R.color.white));
		missedCallTab.setTextColor(getResources().getColor(R.color.black));
		viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
	}

	/*
	 * Back button handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyHandled = false;
		// Back is passed to the enclosing RootActivity, which must be this activity's parent or
		// the cast fails; other keys return false without calling super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((RootActivity) this.getParent()).onChildBackPressed();
			keyHandled = true;
		}
		return keyHandled;
	}

	

	@Override
	protected void onResume() {
		// The tracker is told before the superclass resume runs.
		ForegroundTracker.activityResumed();
		super.onResume();
	}



}
