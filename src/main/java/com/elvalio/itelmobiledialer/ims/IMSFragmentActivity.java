/*
 * Builds three fragments once and gives them to a ViewPager in a fixed order. PageChangeListener
 * keeps the title row in step with the page. The conversation lists are reloaded on every resume.
 * When this screen runs inside RootActivity, the back key goes to RootActivity.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.calllog.CallLogPagerAdapter;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.PresenceTextFormatter;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import java.util.Arrays;

/**
 * The messages screen: the one-to-one chats (page 0), the group chats (page 1) and the status
 * page (page 2). Tapping a title or swiping switches the page.
 */
public class IMSFragmentActivity extends FragmentActivity {
	TextView messagesTitle, groupMessagesTitle, statusTitle;
	ConversationListFragment messagesFragment, groupMessagesFragment;
	private ImsStatusFragment statusFragment;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_fragment_activity);
		messagesTitle = (TextView) findViewById(R.id.messages_title);
		groupMessagesTitle = (TextView) findViewById(R.id.group_messages_title);
		statusTitle = (TextView) findViewById(R.id.status_title);
		messagesFragment = ConversationListFragment.newInstance(false);
		groupMessagesFragment = ConversationListFragment.newInstance(true);
		statusFragment = new ImsStatusFragment();
		viewPager = (ViewPager) findViewById(R.id.ims_pager);
		// The list order fixes the page indexes that onClick and PageChangeListener rely on: 0 is
		// chats, 1 is groups, 2 is status.
		viewPager.setAdapter(new CallLogPagerAdapter(getSupportFragmentManager(),
				Arrays.asList(messagesFragment, groupMessagesFragment, statusFragment)));
		PageChangeListener listener = new PageChangeListener(this);
		viewPager.setOnPageChangeListener(listener);
		// Called by hand because setting the listener does not report the first page, so the
		// titles start in the page-0 state.
		listener.onPageSelected(0);
	}

	/** A page title: shows its page. */
	public void onClick(View view) {
		// Any view that is not one of the first two titles selects page 2.
		viewPager.setCurrentItem(view == messagesTitle ? 0 : view == groupMessagesTitle ? 1 : 2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on resume brings in messages that arrived while another screen was shown.
		refreshList();
	}

	void refreshList() {
		messagesFragment.handlePageState();
		groupMessagesFragment.handlePageState();
	}

	/** Shows the saved note again on the status page. */
	void refreshStatusList() {
		// statusText is null until the status fragment builds its view, so an earlier call does
		// nothing.
		if (statusFragment.statusText != null) {
			statusFragment.statusText.setText(PresenceTextFormatter.format(this,
					getSharedPreferences("MobileDialer", MODE_PRIVATE).getString("presence_note", "")));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Standalone, back works as usual. Inside RootActivity, onChildBackPressed decides between
		// the call log and leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() instanceof RootActivity) {
			((RootActivity) getParent()).onChildBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
