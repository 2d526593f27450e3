/*
 * Tests the messages screen and the chat activity, with the test acting as the dialer. Requests
 * the app sends to the dialer are captured in toDialer, and dialer events are played back as local
 * broadcasts through fromDialer(). setUp resets TestHost and the static flags serverOnline and
 * pendingContactPick. It then seeds two contacts, two groups, presence for 5550100, sixty
 * one-to-one messages and one group message. chat() and group() open SendMessageActivity. Tests
 * then click through options, feed results back with receiveResult, and check the last captured
 * request with assertSent.
 */
package com.elvalio.itelmobiledialer.ims;

import static com.elvalio.itelmobiledialer.ims.ImsPickerTest.sql;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestHost;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.ContactsProviderStub;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The messages screen and the chat, with the tests playing the dialer. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Every intent sent to the dialer after setUp, in order. Tests index it directly or read its
	 * last entry.
	 */
	private List<Intent> toDialer;

	@Before
	public void setUp() {
		TestHost.reset();
		ContactsProviderStub.install();
		// Alice has two numbers, which the forward test needs when it picks the second one
		// (5550111). "Nobody" has none. The forward test reaches these contacts as contacts/1 and
		// contacts/2.
		TestHost.addContact("Alice", false, 0, "5550100", "5550111");
		TestHost.addContact("Nobody", false, 0);
		SIPProvider.serverOnline = true;
		SendMessageActivity.pendingContactPick = false;
		toDialer = TestHost.listen(TestHost.TO_DIALER);
		// g1 "Team" has members 5550100 and 5550199 and both flags set. g2 "Closed" has both flags
		// 0, and the test for g2 expects its member removal and message sending to be hidden.
		sql("INSERT INTO groups VALUES ('g1', 'Team', '5550100;5550199', 1, 1), ('g2', 'Closed', '5550199', 0, 0)");
		sql("INSERT INTO presence VALUES ('5550100', 2, '', 1)");
		for (int i = 0; i < 60; i++) {
			// i % 2 alternates incoming and outgoing, and date i makes m0 the oldest and m59 the
			// newest. A chat first shows 50 of the 60 messages, and scrolling to the top loads the
			// other 10.
			sql("INSERT INTO messages (number, body, incoming, date) VALUES ('5550100', ?, ?, ?)", "m" + i, i % 2, i);
		}
		// Date 99 is after every one-to-one message, and 'Hi :)' is the text the group list shows
		// as its latest.
		sql("INSERT INTO messages (number, groupid, body, incoming, date) VALUES ('5550199', 'g1', 'Hi :)', 1, 99)");
	}

	private static SendMessageActivity chat(Intent intent) throws InterruptedException {
		intent.setClass(RuntimeEnvironment.getApplication(), SendMessageActivity.class);
		SendMessageActivity chat = Robolectric.buildActivity(SendMessageActivity.class, intent).setup().get();
		TestHost.settle();
		return chat;
	}

	private static SendMessageActivity group(String id) throws InterruptedException {
		// The members are passed as a String[], as the group list's click also passes them.
		return chat(new Intent().putExtra("groupid", id).putExtra("selectednumbers", new String[] { "5550100", "5550199" }));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Sends the action the chat listens on, carrying one string extra, for example "newmessage"
	 * with the sender's number. It then settles so the screen has reacted before the caller
	 * asserts.
	 */
	private static void fromDialer(String key, String value) throws InterruptedException {
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
				new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra(key, value));
		TestHost.settle();
	}

	/**
	 * Checks only the most recent intent sent to the dialer, so earlier requests do not affect the
	 * result.
	 */
	private void assertSent(String key, String... data) {
		assertArrayEquals(data, toDialer.get(toDialer.size() - 1).getStringArrayExtra(key));
	}

	@Test
	public void theMessagesScreenSwitchesPagesAndOpensChats() throws InterruptedException {
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		root.findViewById(R.id.root_messages).performClick();
		// The messages screen is a local activity of RootActivity and is looked up by the id
		// "messages".
		IMSFragmentActivity screen = (IMSFragmentActivity) root.getLocalActivityManager().getActivity("messages");
		TestHost.settle();
		ListView chats = messagesList(screen.messagesFragment);
		// Alice's name is resolved from the contacts for number 5550100.
		assertEquals("Alice", ((TextView) chats.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		screen.groupMessagesTitle.performClick();
		TestHost.settle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.group_messages_indicator).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.messages_indicator).getVisibility());
		assertEquals(screen.getResources().getColor(R.color.white), screen.groupMessagesTitle.getCurrentTextColor());
		ListView groups = messagesList(screen.groupMessagesFragment);
		assertEquals("Hi :)", ((TextView) groups.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
		// Opening a group passes its id and its ';'-separated member list split into an array.
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		Intent open = started();
		assertEquals("g1", open.getStringExtra("groupid"));
		assertArrayEquals(new String[] { "5550100", "5550199" }, open.getStringArrayExtra("selectednumbers"));
		chats.performItemClick(chats.getChildAt(0), 0, 0);
		assertEquals("5550100", started().getStringExtra("number"));
	}

	private static ListView messagesList(ConversationListFragment fragment) {
		return fragment.getListView();
	}

	@Test
	public void aChatShowsPagesSendsAndHearsTheDialer() throws InterruptedException {
		// The dashed number still resolves to Alice and to the presence row stored for 5550100.
		SendMessageActivity chat = chat(new Intent().putExtra("number", "555-0100"));
		assertEquals("Alice", text(chat, R.id.name));
		assertEquals(android.R.drawable.presence_busy, shadowOf(chat.stateIcon.getDrawable()).getCreatedFromResId());
		assertEquals(50, chat.messageList.getCount());
		chat.messageList.setSelection(0);
		TestHost.settle();
		assertEquals(60, chat.messageList.getCount());
		// Column 3 holds the message body. After the extra page loads, the oldest message m0 is at
		// position 0.
		assertEquals("m0", ((android.database.Cursor) chat.messageAdapter.getItem(0)).getString(3));
		chat.findViewById(R.id.button_emoticon).performClick();
		chat.emoPad.getAdapter().getView(0, null, null).performClick();
		assertEquals(":)", chat.messageInput.getText().toString());
		// With both the emoticon pad and the options open, the first back closes the pad and the
		// second closes the options. Neither back finishes the activity.
		chat.findViewById(R.id.imageViewMenu).performClick();
		chat.onBackPressed();
		assertEquals(View.GONE, chat.emoPad.getVisibility());
		chat.onBackPressed();
		assertEquals(View.GONE, chat.optionsLayout.getVisibility());
		assertFalse(chat.isFinishing());
		chat.findViewById(R.id.button_send).performClick();
		TestHost.settle();
		// The sent number has no dashes, and the input is cleared after sending.
		assertSent("outgoingmessage", "5550100", ":)");
		assertEquals("", chat.messageInput.getText().toString());
		sql("INSERT INTO messages (number, body, incoming, date) VALUES ('5550100', 'reply', 1, 100)");
		// The reply was written straight to the database, and the "newmessage" broadcast makes the
		// list requery. The reply then appears at position 60.
		fromDialer("newmessage", "5550100");
		assertEquals("reply", ((android.database.Cursor) chat.messageAdapter.getItem(60)).getString(3));
	}

	@Test
	public void offlineOrEmptyTextSendsNothing() throws InterruptedException {
		SendMessageActivity chat = chat(new Intent().putExtra("number", "5550199"));
		// 5550199 belongs to no contact, so the number field shows "Unknown".
		assertEquals("Unknown", text(chat, R.id.number));
		// With empty input nothing is sent. Offline with text, the toast appears and the text is
		// kept. toDialer stays empty throughout.
		chat.findViewById(R.id.button_send).performClick();
		SIPProvider.serverOnline = false;
		chat.messageInput.setText("kept");
		chat.findViewById(R.id.button_send).performClick();
		TestHost.settle();
		assertEquals("Not registered: the message cannot be sent", ShadowToast.getTextOfLatestToast());
		assertEquals("kept", chat.messageInput.getText().toString());
		assertTrue(toDialer.isEmpty());
	}

	@Test
	public void aGroupIsManagedThroughItsOptions() throws InterruptedException {
		SendMessageActivity chat = group("g1");
		assertEquals("Team", text(chat, R.id.name));
		chat.findViewById(R.id.imageViewMenu).performClick();
		assertEquals(View.VISIBLE, chat.optionsLayout.getVisibility());
		chat.findViewById(R.id.textViewAddPeople).performClick();
		// The first request, toDialer[0], adds 5550123 to g1.
		shadowOf(chat).receiveResult(started(), Activity.RESULT_OK, picked("5550123"));
		chat.findViewById(R.id.textViewRemovePeople).performClick();
		Intent remove = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The removal picker is given the chat's current members to list.
		assertArrayEquals(chat.members, remove.getStringArrayExtra("numbers"));
		shadowOf(chat).receiveResult(remove, Activity.RESULT_OK, picked("5550199"));
		chat.findViewById(R.id.textViewChangeGroupName).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Crew");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.settle();
		assertEquals("Crew", text(chat, R.id.name));
		// Add, remove and rename make three requests. Leaving the chat later adds the fourth at
		// index 3.
		assertEquals(3, toDialer.size());
		assertArrayEquals(new String[] { "g1", "5550123" }, toDialer.get(0).getStringArrayExtra("addgroupmember"));
		assertArrayEquals(new String[] { "g1", "5550199" }, toDialer.get(1).getStringArrayExtra("removegroupmember"));
		assertSent("changegroupname", "g1", "Crew");
		chat.findViewById(R.id.contact_info_bar).performClick();
		TestHost.settle();
		// The info bar shows a dialog fragment tagged "dialog".
		assertNotNull(chat.getSupportFragmentManager().findFragmentByTag("dialog"));
		chat.findViewById(R.id.textViewLeaveChat).performClick();
		TestHost.settle();
		assertEquals("g1", toDialer.get(3).getStringExtra("leavegroup"));
		assertTrue(chat.isFinishing());
	}

	/**
	 * Builds the result the IMS picker returns: an ArrayList of numbers under "selectednumbers"
	 * and the name "New".
	 */
	private static Intent picked(String... numbers) {
		return new Intent().putStringArrayListExtra("selectednumbers", new ArrayList<String>(Arrays.asList(numbers)))
				.putExtra("groupname", "New");
	}

	@Test
	public void withItsFlagsOffAGroupCannotBeLeftOrManaged() throws InterruptedException {
		SendMessageActivity chat = group("g2");
		assertEquals(View.GONE, chat.findViewById(R.id.textViewRemovePeople).getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.message_sending_layout).getVisibility());
	}

	@Test
	public void newGroupsAreCreatedFromPickedPeople() throws InterruptedException {
		SendMessageActivity chat = chat(new Intent().putExtra("number", "5550100"));
		chat.findViewById(R.id.textViewAddPeople).performClick();
		// In a one-to-one chat, picking people starts a new chat for a group and finishes this
		// one.
		shadowOf(chat).receiveResult(started(), Activity.RESULT_OK, picked("5550123"));
		Intent created = started();
		assertTrue(chat.isFinishing());
		SendMessageActivity group = chat(created);
		// 100 ms of main-looper time passes before the creation request is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The picked numbers come first and the chat's own number is appended, joined by ';', with
		// the picked name.
		assertSent("creategroup", "5550123;5550100", "New");
		// Input stays disabled until the dialer's "groupcreated" event arrives.
		assertFalse(group.messageInput.isEnabled());
		fromDialer("groupcreated", "g9");
		assertTrue(group.messageInput.isEnabled());
	}

	@Test
	public void aMessageIsCopiedDeletedAndForwarded() throws InterruptedException {
		SendMessageActivity chat = chat(new Intent().putExtra("number", "5550100"));
		// The last child row is the newest message, m59.
		View newest = chat.messageList.getChildAt(chat.messageList.getChildCount() - 1);
		newest.performLongClick();
		assertTrue(chat.optionsPopup.isShowing());
		chat.optionsPopup.copyButton.performClick();
		assertEquals("m59", ((ClipboardManager) chat.getSystemService(Activity.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString());
		newest.performLongClick();
		chat.optionsPopup.deleteButton.performClick();
		TestHost.settle();
		// m59 is deleted, and position 49 then holds m58, the new newest message.
		assertEquals("m58", ((android.database.Cursor) chat.messageAdapter.getItem(49)).getString(3));
		chat.messageList.getChildAt(chat.messageList.getChildCount() - 1).performLongClick();
		chat.optionsPopup.forwardButton.performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/2")));
		// Contact 2 ("Nobody") has no number, so a toast is shown and nothing is started.
		assertEquals("This contact has no number", ShadowToast.getTextOfLatestToast());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
		// Contact 1 has two numbers, so a ConfirmDialogue is started for the user to choose one.
		Intent confirm = shadowOf(chat).getNextStartedActivityForResult().intent;
		ConfirmDialogue dialogue = Robolectric.buildActivity(ConfirmDialogue.class, confirm).setup().get();
		ListView numbers = (ListView) ((ViewGroup) dialogue.findViewById(android.R.id.content)).getChildAt(0);
		// Item 1 is Alice's second number, 5550111, which the forward intent must carry together
		// with the body m58.
		numbers.performItemClick(null, 1, 1);
		shadowOf(chat).receiveResult(confirm, Activity.RESULT_OK, shadowOf(dialogue).getResultIntent());
		Intent forward = started();
		assertEquals("5550111", forward.getStringExtra("number"));
		assertEquals("m58", forward.getStringExtra("compose"));
		// the forwarded-to chat opened and closed, this chat still sends to its own number
		Robolectric.buildActivity(SendMessageActivity.class, forward).setup().pause().stop().destroy();
		chat.messageInput.setText("again");
		chat.findViewById(R.id.button_send).performClick();
		TestHost.settle();
		assertSent("outgoingmessage", "5550100", "again");
	}
}
