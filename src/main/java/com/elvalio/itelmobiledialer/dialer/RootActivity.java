/*
 * Hosts the call log, phone book and messages screens in one window through the
 * LocalActivityManager, putting the decor view of one child at a time into a single FrameLayout.
 * Child screens reach this activity through getParent() to report back presses and to ask for
 * calls. A call request leaves as a local broadcast. shownTag records which child is visible and
 * decides whether back leaves the app.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

/**
 * The launcher. It embeds the app's screens as its children, so that their getParent() is this
 * activity, and passes their requests on to the dialer.
 */
@SuppressWarnings("deprecation")
public class RootActivity extends ActivityGroup {

	private FrameLayout content;
	/**
	 * Set by showChild and never null after onCreate, because onCreate always shows the call log.
	 */
	private String shownTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_activity);
		content = (FrameLayout) findViewById(R.id.root_content);
		// The content frame must be found before this call, since showChild adds the child's view
		// to it.
		returnToRoot();
	}

	/** Shows the child screen of the given class, starting it on first use. */
	private void showChild(String tag, Class<?> screen) {
		Intent intent = new Intent(this, screen);
		// The tag names the child in the LocalActivityManager, and the same tag is used each time
		// for the same screen.
		View view = getLocalActivityManager().startActivity(tag, intent).getDecorView();
		// The frame holds only one child view, so the previous one is removed before the new one
		// goes in.
		content.removeAllViews();
		content.addView(view);
		shownTag = tag;
	}

	/** Keys go to the child screen shown first, as its own window would take them. */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Activity child = getLocalActivityManager().getCurrentActivity();
		// Uses the group's own handling when there is no child or the child leaves the key
		// unhandled.
		return (child != null && child.dispatchKeyEvent(event)) || super.dispatchKeyEvent(event);
	}

	public void onClick(View view) {
		// Any other view id falls through and changes nothing.
		switch (view.getId()) {
		case R.id.root_calllog:
			showChild("calllog", CallLogActivity.class);
			break;
		case R.id.root_phonebook:
			showChild("phonebook", PhoneBookContainerActivity.class);
			break;
		case R.id.root_messages:
			showChild("messages", IMSFragmentActivity.class);
			break;
		}
	}

	/** Back to the first screen, the call log. */
	public void returnToRoot() {
		showChild("calllog", CallLogActivity.class);
	}

	/** Back from a child: to the first screen, or out of the app from there. */
	public void onChildBackPressed() {
		// Back on the call log finishes the group. From any other child it returns to the call log
		// first, so it takes two presses to leave from the phone book.
		if ("calllog".equals(shownTag)) {
			finish();
		} else {
			returnToRoot();
		}
	}

	/** Asks the dialer to call the number. */
	public void makeCall(String number) {
		// The action string must match the dialer's receiver. LocalBroadcastManager delivers only
		// to receivers in this process.
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("startcall", number);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
