/*
 * Runs the chat screen for one number or for a group. onCreate reads either a number or a
 * selectednumbers array, builds the header, emoticon grid and option controls, starts loader 0 for
 * the message cursor and registers a local receiver for message intents. User actions such as
 * sending text, renaming, or adding and removing members are not stored here; each is packed into
 * a local broadcast on the dialer GUI action. onLoadFinished swaps each new cursor into the
 * adapter and, when a load is pending, chooses a scroll task by comparing cursorPosition,
 * requestedCount and the counts saved from the previous load.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.data.CallManager;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactPhoneReader;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;
import com.elvalio.itelmobiledialer.util.PresenceTextFormatter;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Chat screen for one number or a group. Each instance keeps its own number, groupId and isGroup;
 * static fields are shared by every instance and outlive it.
 */
public class SendMessageActivity extends FragmentActivity implements
		LoaderCallbacks, PopupWindow.OnDismissListener
{
	/**
	 * Receives every new cursor in onLoadFinished and is given null in onLoaderReset.
	 */
	MessageListAdapter messageAdapter;

	/**
	 * Upper bound for currentPosition: with cursorPosition 30 it becomes 30 and showingLatest is
	 * true; with cursorPosition 80 it is capped at 50 and showingLatest is false.
	 */
	final int pageSize = 50;

	/**
	 * Cursor row count saved after a scroll task is posted. A later load compares it with
	 * cursorPosition to tell whether any new rows arrived.
	 */
	private int previousCount = 0;

	/**
	 * Read by onLoadFinished to set currentPosition and to pick a scroll case; this class never
	 * assigns it.
	 */
	int cursorPosition = 0;

	/**
	 * A value different from previousRequested means a further page was requested since the last
	 * finished load.
	 */
	int requestedCount = 1;

	/**
	 * Reset to requestedCount at the end of every load that delivers a non-null cursor.
	 */
	private int previousRequested = 1;

	boolean showingLatest = false;

	EditText messageInput = null;

	ListView messageList = null;

	private LinearLayout showOptionsLayout = null;

	private ImageView headerIcon = null;

	ImageView stateIcon = null;

	TextView nameView = null;

	private TextView numberView = null;

	private LinearLayout contactInfoBar = null;

	private ImageButton sendButton = null;

	private ImageButton emoticonButton = null;

	boolean emoPadShown = false;

	private Handler handler;

	private volatile boolean active = true;

	/**
	 * Set by sendMessage and cleared by the next load that delivers a cursor, so that load scrolls
	 * to the sent message.
	 */
	public static boolean messageSent = false;

	public static Long lastMessageId;

	GridView emoPad = null;

	ImageView menuButton;

	String[] members = null;

	View optionsLayout;

	CallManager contactManager;

	/**
	 * Maps each member number to its contact name, or to the number itself when no name is found.
	 */
	HashMap nameMap;

	/**
	 * Only while this is true does onLoadFinished post a scroll task or change showingLatest
	 * beyond the page check.
	 */
	boolean loadPending;

	/**
	 * Both flags default to true and are overwritten from CallManager only when the chat has a
	 * groupId.
	 */
	private boolean canManage = true;

	private boolean canLeave = true;

	/**
	 * Request code for the contacts picker, kept apart from the codes 1001 and 1002 handled in
	 * onActivityResult.
	 */
	private final int contactPickRequest = 100;

	private String initialText = "";

	int currentPosition = 0;

	/**
	 * True between onResume and onPause of any instance, because the field is static.
	 */
	public static boolean resumed = false;

	public String number = "";

	public String groupId;

	public boolean isGroup = false;

	public static String composeText = "";

	public static String draftText = "";

	public static boolean pendingContactPick = false;

	String groupName;

	public MessageOptionsPopup optionsPopup;

	int displayMode;

	HashSet seenIds;

	Rect anchorRect, popupRect;

	/**
	 * Pixel values: onCreate sets the first three from dp, and extraOffset is not set there.
	 */
	int popupOffsetX, popupOffsetY, popupMargin, extraOffset;

	/**
	 * The menu key toggles the options panel, in addition to preparing the normal menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		toggleOptions();
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The operation name becomes the extra key and its value is a two-element array. For example,
	 * changeGroupName sends key changegroupname with {groupId, newName}.
	 */
	private void broadcastToDialer(String operation, String argument,
			String params)
	{
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		String[] data = { argument, params };
		intent.putExtra(operation, data);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Unlike broadcastToDialer, the value is a single String rather than an array.
	 */
	void sendDialerExtra(String key, String value)
	{
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * All member numbers travel in the first array slot as one string joined with ";" by
	 * DurationFormatter.join, and the group name goes in the second slot.
	 */
	void requestCreateGroup(String[] numbers, String name)
	{
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		String[] data = { DurationFormatter.join(";", numbers), name };
		intent.putExtra("creategroup", data);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * The header and groupName change at once, without waiting for any reply to the broadcast.
	 */
	void changeGroupName(String newName)
	{
		broadcastToDialer("changegroupname", groupId, newName);
		groupName = newName;
		nameView.setText(newName);
	}

	void showGroupDialog(String[] numbers)
	{
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Replace any dialog that is already shown under the same tag
		Fragment previous = getSupportFragmentManager().findFragmentByTag("dialog");
		if (previous != null)
		{
			transaction.remove(previous);
		}
		// Puts the dialog on the back stack, so Back closes it before leaving the activity.
		transaction.addToBackStack(null);
		GroupDialogFragment.newInstance(numbers, groupName, groupId).show(transaction, "dialog");
	}

	void showSendingControls()
	{
		menuButton.setVisibility(View.VISIBLE);
		findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
	}

	void markLoadPending()
	{
		loadPending = true;
	}

	/**
	 * The emoticon grid is hidden even when the server is offline and nothing is sent. Empty text
	 * sends nothing and leaves messageSent unchanged.
	 */
	void sendMessage()
	{
		String text = messageInput.getText().toString();
		findViewById(R.id.emo_pad).setVisibility(View.GONE);
		if (SIPProvider.serverOnline)
		{
			if (!messageInput.getText().toString().equals(""))
			{
				messageSent = true;
				// The target is chosen by whether groupId is null, not by isGroup. An existing
				// group goes by id; anything else goes to the normalised single number.
				if (groupId == null)
				{
					broadcastToDialer("outgoingmessage",
							contactManager.normalizeNumber(number), text);
				}
				else
				{
					broadcastToDialer("outgoinggroupmessage", groupId, text);
				}
				// The input is cleared only after the broadcast has been sent, and only when
				// something was sent.
				messageInput.setText("");
			}
		}
		else
		{
			Toast.makeText(this, R.string.dialer_not_registered,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns null for a null view, or when getLocationOnScreen throws NullPointerException.
	 * Otherwise the Rect uses screen coordinates: a view at (10, 20) that is 100 by 40 gives left
	 * 10, top 20, right 110, bottom 60.
	 */
	public static Rect getScreenRect(View view)
	{
		Rect rect = null;
		if (view != null)
		{
			int[] coords = new int[2];
			try
			{
				view.getLocationOnScreen(coords);
			}
			catch (NullPointerException ex)
			{
				return rect;
			}
			rect = new Rect();
			rect.left = coords[0];
			rect.top = coords[1];
			rect.right = rect.left + view.getWidth();
			rect.bottom = rect.top + view.getHeight();
		}
		return rect;
	}

	/**
	 * Needs members and nameMap to be non-null. Each member gets a nameMap entry, using the
	 * contact name when it is non-empty and the number otherwise. The second header line shows the
	 * count, for example "3 participants", and the message input is hidden when there are no
	 * members.
	 */
	final void updateParticipants()
	{
		String participants = "";

		for (int i = 0; i < members.length; i++)
		{
			String name = ContactUtils.getContactName(this, members[i]);
			// No delimiter follows the last member, so three members give "a, b, c".
			String delimiter = (i < members.length - 1) ? ", " : "";
			if (name != null && !name.equals(""))
			{
				participants += name + delimiter;
				nameMap.put(members[i], name);
			}
			else
			{
				participants += members[i] + delimiter;
				nameMap.put(members[i], members[i]);
			}
		}

		numberView.setText(members.length + " participants");

		if(members.length <= 0)
		{
			messageInput.setVisibility(View.GONE);
		}
		else
		{
			messageInput.setVisibility(View.VISIBLE);
		}
	}

	final void toggleOptions()
	{
		if (optionsLayout.getVisibility() == View.GONE)
		{
			optionsLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			optionsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoaderReset(Loader loader)
	{
		messageAdapter.swapCursor(null);
	}

	/**
	 * Non-null cursors only. When a load is pending: a sent message scrolls after the send.
	 * Otherwise a new page request that brought rows beyond previousCount scrolls to the loaded
	 * page. A request that brought nothing new marks everything loaded. An unchanged request whose
	 * cursorPosition equals previousRequested only sets showingLatest.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		Cursor cursor = (Cursor) data;
		if (cursor != null)
		{
			messageAdapter.swapCursor(cursor);
			if (cursorPosition < pageSize)
			{
				currentPosition = cursorPosition;
				showingLatest = true;
			}
			else
			{
				currentPosition = pageSize;
				showingLatest = false;
			}

			Log.d("Position", currentPosition + "");

			if (loadPending)
			{
				if (messageSent)
				{
					// Posted to the list so the scroll runs on a later turn of the UI thread,
					// after this callback returns.
					messageList.post(new ScrollAfterSendTask(this));

					previousCount = cursor.getCount();
				}
				else
				{
					if (requestedCount != previousRequested
							&& cursorPosition != previousCount)
					{
						messageList.post(new ScrollAfterLoadMoreTask(this));

						previousCount = cursor.getCount();
					}
					else if (requestedCount != previousRequested
							&& cursorPosition == previousCount)
					{
						showingLatest = true;
						messageList.post(new ScrollAllLoadedTask(this));
					}
					else if (requestedCount == previousRequested
							&& cursorPosition == previousRequested)
					{
						showingLatest = true;
					}
				}
			}

			// Cleared even when no load was pending, so a send only affects the first cursor
			// delivered after it.
			messageSent = false;

			previousRequested = requestedCount;

		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args)
	{
		// Every loader id gets the same kind of loader, bound to this activity.
		return new MessageCursorLoader(this, this);
	}

	/**
	 * The emoticon code is always added at the end of the text, wherever the caret was, and the
	 * caret then moves to the end.
	 */
	public final void insertEmoticon(int position)
	{
		Emoticon pic = (Emoticon) PresenceTextFormatter.emoticons.get(position);
		messageInput.setText(messageInput.getText() + pic.code);
		messageInput.setSelection(messageInput.length());
	}

	private BroadcastReceiver messageReceiver = new MessageBroadcastReceiver(this);

	/**
	 * Uses the handler created in onCreate, so it must not be called before onCreate has run.
	 */
	public final void postStatus(final String status)
	{
		handler.post(new StatusUpdateTask(this, status));
	}

	public final void setOnlineIndicator(final boolean showIndicator)
	{
		// The indicator shows the active drawable when the server is online and the inactive one
		// otherwise; it is applied through the handler.
		final int resId = (showIndicator == true) ? R.drawable.active
				: R.drawable.inactive;
		handler.post(new IndicatorUpdateTask(this, resId));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Request 1001 adds people. In a group this becomes an addgroupmember broadcast. In a
		// one-to-one chat it closes this screen and opens a new one that creates a group from the
		// picked numbers plus the current number.
		if (requestCode == 1001)
		{
			if (resultCode == android.app.Activity.RESULT_OK)
			{
				ArrayList selectedNumbers = data
						.getStringArrayListExtra("selectednumbers");
				String groupName = data
						.getStringExtra("groupname");
				if (isGroup)
				{
					broadcastToDialer("addgroupmember", groupId, DurationFormatter.join(";",
									(String[]) selectedNumbers
											.toArray(new String[selectedNumbers
											.size()])));
				}
				else
				{
					// finish() only marks the activity to close, so the rest of this branch still
					// runs and starts the replacement screen.
					finish();
					selectedNumbers.add(number);
					Log.d("MobileDialer", "Selected numbers " + selectedNumbers);

					Intent activityIntent = new Intent(this,
							SendMessageActivity.class);
					activityIntent
							.putExtra(
									"selectednumbers",
									(String[]) selectedNumbers
											.toArray(new String[selectedNumbers
													.size()]));
					activityIntent.putExtra("groupname",
							groupName);
					activityIntent.putExtra("create_group", true);
					startActivity(activityIntent);
				}
			}
		}
		else if (requestCode == 1002)
		{
			if (resultCode == android.app.Activity.RESULT_OK)
			{
				ArrayList selectedNumbers = data
						.getStringArrayListExtra("selectednumbers");
				broadcastToDialer("removegroupmember", groupId, DurationFormatter.join(";",
								(String[]) selectedNumbers
										.toArray(new String[selectedNumbers
												.size()])));
			}
		}
		else if (requestCode == contactPickRequest)
		{
			if (resultCode == RESULT_OK)
			{
				List<String> numArray = new LinkedList<String>();
				ContactPhoneReader phoneReader = ContactPhoneReader.getInstance();
				List<String> phoneList = phoneReader.readNumbers(this, data.getData());
				int numPhones = phoneList.size();
				// Fewer than two entries counts as "no number". Exactly two opens a chat with the
				// entry at index 1. More than two asks the user to choose through ConfirmDialogue.
				if (numPhones < 2)
				{
					Toast.makeText(this, R.string.no_number_found,
							Toast.LENGTH_LONG).show();
				}
				else if (numPhones == 2)
				{
					Intent intent = new Intent(this,
							SendMessageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					intent.putExtra(
							"number",
							phoneList.get(1).replaceAll("\\D", ""));
					intent.putExtra("compose",
							SendMessageActivity.composeText);
					startActivity(intent);
				}
				else
				{
					Bundle arg = new Bundle();
					arg.putSerializable("PhoneList", (Serializable) phoneList);

					Intent intent = new Intent(this, ConfirmDialogue.class);
					intent.putExtra("Action",
							"PickFromMultipleContactsForText");
					intent.putExtra("ListOfNumbers", arg);
					// The choice comes back with request code 0 and is handled by the Return
					// Action check below, which runs for any request code.
					startActivityForResult(intent, 0);
				}
			}
			else if(resultCode == RESULT_CANCELED)
			{
				Toast.makeText(this, "No contacts selected.", Toast.LENGTH_SHORT).show();
			}
		}

		// A number picked from a contact with several numbers
		if (data != null && data.hasExtra("Return Action")
				&& data.getStringExtra("Return Action")
						.equals("PickFromMultipleContactsForText"))
		{
			String number = data
					.getStringExtra("NumberPicked");
			Intent intent = new Intent(this, SendMessageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("number",
					number.replaceAll("\\D", ""));
			intent.putExtra("compose",
					SendMessageActivity.composeText);
			startActivity(intent);
		}
	}

	/**
	 * Back closes the emoticon grid first, then the options panel, and only then leaves the
	 * screen.
	 */
	@Override
	public void onBackPressed()
	{
		if (emoPad.getVisibility() == View.VISIBLE)
		{
			emoPad.setVisibility(View.GONE);
		}
		else if (optionsLayout.getVisibility() == View.VISIBLE)
		{
			optionsLayout.setVisibility(View.GONE);
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ims_message_rdx);

		// The keyboard stays hidden when the screen opens, so the message list is what has focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		handler = new Handler();

		contactManager = CallManager.getInstance(this);

		groupId = getIntent().getStringExtra("groupid");
		groupName = getIntent().getStringExtra("groupname");
		if (groupName == null || groupName.length() == 0)
		{
			groupName = "Group";
		}
		number = getIntent().getStringExtra("number");
		number = contactManager.normalizeNumber(number);
		boolean createGroup = getIntent().getBooleanExtra("create_group", false);

		// Converts dp to pixels for the current density. At density 2 this gives -80, -380 and 10
		// pixels.
		popupOffsetX = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				40, getResources().getDisplayMetrics());
		popupOffsetY = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				190, getResources().getDisplayMetrics());
		popupMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				5, getResources().getDisplayMetrics());

		optionsPopup = new MessageOptionsPopup(this);
		optionsPopup.setOnDismissListener(this);

		nameMap = new HashMap();

		// number is read again, unnormalised. A missing number extra means a group built from
		// selectednumbers. If both extras are missing, isGroup stays false and members stays null.
		if ((number = getIntent().getStringExtra("number")) == null)
		{
			String[] nums = getIntent().getStringArrayExtra(
					"selectednumbers");
			if (nums != null)
			{
				isGroup = true;
				members = new String[nums.length];
				Log.d("MobileDialer", "Group members ");
				for (int i = 0; i < nums.length; i++)
				{
					members[i] = contactManager.normalizeNumber(nums[i]);
					Log.d("MobileDialer", members[i] + "");
				}
			}
		}
		else
		{
			isGroup = false;
			number = contactManager.normalizeNumber(number);
		}

		showOptionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
		showOptionsLayout.setVisibility(View.GONE);

		findViewById(R.id.emo_pad).setVisibility(View.GONE);
		
		messageInput = (EditText) findViewById(R.id.message_out);
		messageInput
				.setOnEditorActionListener(new MessageEditorActionListener(this));
		messageList = (ListView) findViewById(R.id.message_list);
		messageList.requestFocus();
		messageAdapter = new MessageListAdapter(this);
		messageList.setAdapter(messageAdapter);

		// Loader 0 is started after messageList and messageAdapter exist, so onLoadFinished can
		// use them.
		getSupportLoaderManager().initLoader(0, null, this);

		sendButton = (ImageButton) findViewById(R.id.button_send);
		sendButton.setOnClickListener(new SendButtonClickListener(this));

		emoPad = (GridView) findViewById(R.id.emo_pad);
		Display display = getWindowManager().getDefaultDisplay();
		int width;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}
		else
		{
			width = display.getWidth(); // Deprecated
		}

		float density = getResources().getDisplayMetrics().density;
		int tabSize = 50;
		// Each column is 50 dp wide. A width of 1080 px at density 3 gives 1080 / 150 = 7.2, so 7
		// columns.
		int noOfColumns = (int) (width / (density * tabSize));
		emoPad.setNumColumns(noOfColumns);

		emoPad.setAdapter(new EmoticonAdapter(this,
				PresenceTextFormatter.emoticonIcons));

		emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);
		emoticonButton.setOnClickListener(new EmoticonButtonClickListener(this));

		stateIcon = (ImageView) findViewById(R.id.state);

		nameView = (TextView) findViewById(R.id.name);
		numberView = (TextView) findViewById(R.id.number);

		if (isGroup)
		{
			stateIcon.setVisibility(View.GONE);
		}

		// The icon is set even for groups, where it is hidden. A presence state found below
		// replaces it.
		if (contactManager.getOnlineState(number) == 1)
		{
			stateIcon.setImageResource(android.R.drawable.presence_online);
		}
		else
		{
			stateIcon.setImageResource(android.R.drawable.presence_offline);
		}

		if (!isGroup)
		{
			String name = ContactUtils.getContactName(this, number);
			if (name != null && !name.equals(""))
			{
				nameView.setText(name);
				numberView.setText(number);
				nameMap.put(number, name);
			}
			else
			{
				nameView.setText(number);
				numberView.setText(R.string.unknown);
				nameMap.put(number, number);
			}
		}
		else
		{
			updateParticipants();

			// A null groupId means the group does not exist yet. Input stays disabled, with a wait
			// hint, until the group is created.
			if (groupId == null)
			{
				nameView.setText(groupName);
				messageInput.setEnabled(false);
				messageInput.setHint("Please wait...");
			}
			else
			{

				groupName = CallManager.getInstance(this).getGroupName(groupId);
				nameView.setText(groupName);
			}
		}

		int state = contactManager.getPresenceState(number);

		// States 1, 4, 2 and 3 map to online, offline, busy and away. Any other value keeps the
		// icon set from the online state.
		if (state == 1)
		{
			stateIcon.setImageResource(android.R.drawable.presence_online);
		}
		else if (state == 4)
		{
			stateIcon.setImageResource(android.R.drawable.presence_offline);
		}
		else if (state == 2)
		{
			stateIcon.setImageResource(android.R.drawable.presence_busy);
		}
		else if (state == 3)
		{
			stateIcon.setImageResource(android.R.drawable.presence_away);
		}

		contactInfoBar = (LinearLayout) findViewById(R.id.contact_info_bar);
		contactInfoBar.setOnClickListener(new ContactInfoClickListener(this));

		menuButton = (ImageView) findViewById(R.id.imageViewMenu);
		menuButton.setOnClickListener(new MenuClickListener(this));

		optionsLayout = findViewById(R.id.include_options_layout);

		TextView addPeople = (TextView) findViewById(R.id.textViewAddPeople);
		TextView leavePeople = (TextView) findViewById(R.id.textViewLeaveChat);
		TextView removePeople = (TextView) findViewById(R.id.textViewRemovePeople);
		TextView changeGroupName = (TextView) findViewById(R.id.textViewChangeGroupName);

		if (!isGroup)
		{
			leavePeople.setVisibility(View.GONE);
			removePeople.setVisibility(View.GONE);
			changeGroupName.setVisibility(View.GONE);
		}

		// Manage and leave flags are read only for an existing group; other chats keep both
		// defaults.
		if (groupId != null)
		{
			canManage = CallManager.getInstance(this).getManageFlag(groupId) == 1 ? true
					: false;
			canLeave = CallManager.getInstance(this).getLeaveFlag(groupId) == 1 ? true
					: false;
		}

		// Without leave permission, the menu and the whole sending area are hidden.
		if (!canLeave)
		{
			menuButton.setVisibility(View.GONE);
			findViewById(R.id.message_sending_layout)
					.setVisibility(View.GONE);
		}

		if (!canManage)
		{
			removePeople.setVisibility(View.GONE);
		}

		optionsLayout = findViewById(R.id.include_options_layout);
		addPeople.setOnClickListener(new AddPeopleClickListener(this));
		removePeople.setOnClickListener(new RemovePeopleClickListener(this));
		leavePeople.setOnClickListener(new LeaveChatClickListener(this));
		changeGroupName.setOnClickListener(new ChangeGroupNameClickListener(this));

		// A compose extra fills the input and is also kept in initialText.
		if (getIntent().hasExtra("compose"))
		{
			String composeText = getIntent().getStringExtra(
					"compose");
			initialText = composeText;
			messageInput.setText(composeText);
		}

		// The registration is paired with unregisterReceiver in onDestroy. The changestatus
		// broadcast just below uses the same action, so this activity's own receiver matches it
		// too.
		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
		Intent runningIntent = new Intent("com.elvalio.itelmobiledialer.messageintent");
		runningIntent.putExtra("changestatus", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(runningIntent);

		postStatus(ITelMobileDialerGUI.contactOnlineStatus);
		setOnlineIndicator(SIPProvider.serverOnline);
		
		displayMode = DurationFormatter.getDisplayMode(this);

		if (createGroup)
		{
			// Group creation is posted 100 ms later rather than run inside onCreate.
			handler.postDelayed(new CreateGroupTask(this), 100);
		}

		seenIds = new HashSet();
	}

	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);

		// number is cleared after the receiver is removed.
		number = "";

		super.onDestroy();
	}

	/**
	 * Runs when the options popup closes. If a contact pick was requested, the flag is cleared
	 * first so the picker opens only once, and its result returns under contactPickRequest.
	 */
	@Override
	public void onDismiss()
	{
		if (pendingContactPick)
		{
			pendingContactPick = false;
			Intent pickIntent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(pickIntent, contactPickRequest);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// resumed is cleared after the superclass pause.
		resumed = false;
	}

	@Override
	protected void onResume()
	{
		// resumed is set before the superclass resume.
		resumed = true;

		super.onResume();

		showOptionsLayout.setVisibility(View.GONE);
		// Each resume reports to ForegroundTracker and hides the options strip again.
		ForegroundTracker.activityResumed();
	}

	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		// Reports to ForegroundTracker when the user moves away from the screen.
		ForegroundTracker.activityLeaving();
	}

}
