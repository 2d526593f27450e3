/*
 * Each extra is checked on its own, so one intent can trigger several reactions. The status step
 * reads the shared static values, not anything carried in the intent.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Hears the dialer: "changestatus" (its state changed), "groupcreated" (the new group's id, for a
 * chat that waits for it: the chat can send) and "newmessage" (a message was written to the
 * database: the list reloads).
 */
final class MessageBroadcastReceiver extends BroadcastReceiver {
	private final SendMessageActivity activity;

	MessageBroadcastReceiver(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("changestatus")) {
			activity.postStatus(ITelMobileDialerGUI.contactOnlineStatus);
			activity.setOnlineIndicator(SIPProvider.serverOnline);
		}
		// A disabled input marks a chat still waiting for its group. Once the chat can send, a
		// late or repeated groupcreated no longer changes groupId.
		if (intent.hasExtra("groupcreated") && !activity.messageInput.isEnabled()) {
			activity.groupId = intent.getStringExtra("groupcreated");
			activity.messageInput.setEnabled(true);
			activity.messageInput.setHint(null);
			activity.showSendingControls();
		}
		// groupcreated also reloads the list, because the new groupId changes which messages the
		// loader selects.
		if (intent.hasExtra("newmessage") || intent.hasExtra("groupcreated")) {
			// Marked pending before the restart, in the same order that MessageListAdapter uses.
			activity.markLoadPending();
			activity.getSupportLoaderManager().restartLoader(0, null, activity);
		}
	}
}
