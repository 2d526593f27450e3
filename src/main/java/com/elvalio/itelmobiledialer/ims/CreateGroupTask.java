/*
 * Reads the chat's members and groupName when it runs, not when it is built, so changes made
 * before it runs are the ones sent.
 */
package com.elvalio.itelmobiledialer.ims;

/** Asks the dialer to create the new group with its members and name. */
final class CreateGroupTask implements Runnable {
	private final SendMessageActivity activity;

	CreateGroupTask(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.requestCreateGroup(activity.members, activity.groupName);
	}
}
