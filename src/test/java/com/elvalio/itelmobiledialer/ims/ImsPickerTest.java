/*
 * Drives the IMS people picker under Robolectric: each test seeds the dialer database through
 * sql(), opens IMSPeopleSelectionActivity with open(), and reads the rows of the contact list.
 * setUp resets the shared TestHost, installs the contacts stub and starts a ProfilePictureServer,
 * and tearDown stops it, so every test gets its own server. The first test checks row text, unread
 * counts, presence icons, pictures, ticking and the result intent. The second checks that numbers
 * passed in the intent replace the database list.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestHost;
import com.elvalio.itelmobiledialer.data.CallManager;
import com.elvalio.itelmobiledialer.stubs.ContactsProviderStub;
import com.elvalio.itelmobiledialer.stubs.ProfilePictureServer;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The IMS contact picker. */
@RunWith(RobolectricTestRunner.class)
public class ImsPickerTest {
	/**
	 * Started fresh in setUp and stopped in tearDown. The first test stores Alice's picture here
	 * so her row can load it.
	 */
	private ProfilePictureServer server;

	@Before
	public void setUp() {
		TestHost.reset();
		ContactsProviderStub.install();
		server = ProfilePictureServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Writes into the app's database as the dialer does. */
	static void sql(String sql, Object... args) {
		// Runs the statement on the writable database of the application's CallManager and binds
		// args to the ? placeholders. It is package-static so MessagesTest can import it to seed
		// its own rows.
		CallManager.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(sql, args);
	}

	/**
	 * Null numbers makes the picker list the imscontacts table, while a non-null array is listed
	 * instead. setup() takes the activity through create, start and resume, and settle() runs
	 * before the list is read.
	 */
	private static IMSPeopleSelectionActivity open(String[] numbers) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMSPeopleSelectionActivity.class);
		IMSPeopleSelectionActivity picker = Robolectric.buildActivity(IMSPeopleSelectionActivity.class,
				intent.putExtra("numbers", numbers)).setup().get();
		TestHost.settle();
		return picker;
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheImsContactsAndReturnsTheTickedNumbers() throws Exception {
		// The second contact has a NULL name, so its row shows the number 5550199 in place of a
		// name. The assertions expect that unnamed row at position 0, ahead of Alice.
		sql("INSERT INTO imscontacts VALUES ('5550100', 'Alice'), ('5550199', NULL)");
		sql("INSERT INTO presence VALUES ('5550100', 2, 'Out :)', 1)");
		// Only incoming rows are counted: Alice has two incoming ('a', 'b') and one outgoing
		// ('c'), so her badge reads "2". 5550199's only message is outgoing, so its badge is GONE.
		sql("INSERT INTO messages (number, body, incoming, date) VALUES ('5550100', 'a', 1, 1),"
				+ " ('5550100', 'b', 1, 2), ('5550100', 'c', 0, 3), ('5550199', 'd', 0, 4)");
		server.store("5550100", ImsStatusTest.png());
		IMSPeopleSelectionActivity picker = open(null);
		ListView list = (ListView) picker.findViewById(R.id.contact_list);
		View unnamed = list.getChildAt(0);
		View alice = list.getChildAt(1);
		assertEquals("5550199", text(unnamed, R.id.name));
		assertEquals(View.GONE, unnamed.findViewById(R.id.notification).getVisibility());
		assertEquals(android.R.drawable.presence_offline,
				shadowOf(unnamed.findViewById(R.id.state).getBackground()).getCreatedFromResId());
		assertEquals("Alice", text(alice, R.id.name));
		// Spans 0..6 cover "Out :)", and exactly one ImageSpan means the ":)" is drawn as an
		// image.
		assertEquals(1, ((Spanned) ((TextView) alice.findViewById(R.id.status)).getText())
				.getSpans(0, 6, ImageSpan.class).length);
		assertEquals("2", text(alice, R.id.notification));
		assertEquals(android.R.drawable.presence_busy,
				shadowOf(alice.findViewById(R.id.state).getBackground()).getCreatedFromResId());
		// A TransitionDrawable shows that the picture stored on the server for 5550100 was fetched
		// and faded in.
		assertTrue(((ImageView) alice.findViewById(R.id.contact_image)).getDrawable() instanceof TransitionDrawable);
		alice.performClick();
		assertTrue(((CheckBox) alice.findViewById(R.id.checkBoxSelection)).isChecked());
		// her row view reused for another number leaves her ticked
		list.getAdapter().getView(0, alice, list);
		((EditText) picker.findViewById(R.id.group_name)).setText("Team");
		// Done returns RESULT_OK with the ticked numbers under "selectednumbers" and the typed
		// text under "groupname". Only Alice is returned, even though her view was rebound to row
		// 0.
		picker.findViewById(R.id.done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(Arrays.asList("5550100"), result.getStringArrayListExtra("selectednumbers"));
		assertEquals("Team", result.getStringExtra("groupname"));
	}

	@Test
	public void openedToRemovePeopleItListsTheNumbersGiven() throws Exception {
		// Alice is in the database but is not listed, because the passed array takes precedence.
		sql("INSERT INTO imscontacts VALUES ('5550100', 'Alice')");
		ListView list = (ListView) open(new String[] { "5550123" }).findViewById(R.id.contact_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("5550123", text(list.getChildAt(0), R.id.name));
	}
}
