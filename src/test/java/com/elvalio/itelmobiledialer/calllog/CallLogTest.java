/*
 * Exercises the call log inside RootActivity, using calls written straight to the database and one
 * contact, Alice at 5550100 with a photo. The VoIP page lists every call and the missed page only
 * type-2 calls, both newest first under date headers. The tests cover edit-mode and select-all
 * deletion, a context-menu delete, tap-to-call, paging by 50 rows and a reload after the app comes
 * back. Every check on a list follows a settle, because the lists load in the background.
 */
package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestHost;
import com.elvalio.itelmobiledialer.data.CallManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.stubs.ContactsProviderStub;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {
	private static final long HOUR = 3600 * 1000L;
	private long today;
	private ActivityController<RootActivity> host;
	private RootActivity root;
	private CallLogActivity log;

	@Before
	public void setUp() {
		TestHost.reset();
		ContactsProviderStub.install();
		// Only the hour and minute are zeroed, so today falls within the first minute after
		// midnight. Whole-hour offsets therefore stay on the intended day.
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		today = midnight.getTimeInMillis();
		TestHost.addContact("Alice", true, 0, "5550100");
	}

	private void start() throws InterruptedException {
		host = Robolectric.buildActivity(RootActivity.class).setup();
		root = host.get();
		// The call log runs as an embedded activity, registered under the id calllog in
		// RootActivity's LocalActivityManager.
		log = (CallLogActivity) root.getLocalActivityManager().getActivity("calllog");
		TestHost.settle();
	}

	private ListView list(boolean missed) {
		return (ListView) (missed ? log.missedCallFragment : log.voipFragment).getView()
				.findViewById(R.id.list_call_logs);
	}

	private static String text(View row, int id) {
		View view = row.findViewById(id);
		// A hidden view reads as null, which lets the tests tell a missing header from an empty
		// one.
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	private int rows() {
		// Counts rows through CallManager rather than the adapter, so deletions are checked in the
		// database itself.
		return CallManager.getInstance(log).getCallLogs(false, 1000).getCount();
	}

	@Test
	public void listsCallsNewestFirstUnderDateHeaders() throws InterruptedException {
		TestHost.addCall("5550199", 5, 1, today + 2 * HOUR);
		TestHost.addCall("5550100", 75, 0, today + 3 * HOUR);
		TestHost.addCall("5550100", 3725, 2, today - 12 * HOUR);
		TestHost.addCall("5550199", 0, 2, today - 72 * HOUR);
		start();
		ListView list = list(false);
		assertEquals(4, list.getAdapter().getCount());
		// Row 0 is the call at 3 AM, the newest. It is Alice's, so her name, her photo and the
		// outgoing icon for type 0 appear.
		View alice = list.getChildAt(0);
		assertEquals("Today", text(alice, R.id.header));
		assertEquals("Alice", text(alice, R.id.pcl_name));
		assertEquals("5550100", text(alice, R.id.pcl_number));
		assertEquals("01:15", text(alice, R.id.pcl_duration));
		assertEquals(R.drawable.outgoing, shadowOf(alice.findViewById(R.id.pcl_type).getBackground())
				.getCreatedFromResId());
		assertTrue(((ImageView) alice.findViewById(R.id.contact_image)).getDrawable() instanceof BitmapDrawable);
		View unknown = list.getChildAt(1);
		// The call at 2 AM shares today's date with the row above, so its header is hidden.
		assertEquals(View.GONE, unknown.findViewById(R.id.header_spec).getVisibility());
		assertEquals("5550199", text(unknown, R.id.pcl_name));
		// With no contact, the number moves into the name field and the number field says Unknown.
		assertEquals("Unknown", text(unknown, R.id.pcl_number));
		assertEquals(R.drawable.pic_phonebook_no_image, shadowOf(((ImageView) unknown
				.findViewById(R.id.contact_image)).getDrawable()).getCreatedFromResId());
		ListView missed = list(true);
		// Only the two type-2 calls reach the missed page. The one 12 hours before midnight is
		// Yesterday, with 3725 seconds shown as 1:02:05. The one 72 hours before is older and gets
		// a full date.
		assertEquals(2, missed.getAdapter().getCount());
		assertEquals("Yesterday", text(missed.getChildAt(0), R.id.header));
		assertEquals("1:02:05", text(missed.getChildAt(0), R.id.pcl_duration));
		assertEquals(new SimpleDateFormat("dd, MMM yyyy").format(today - 72 * HOUR),
				text(missed.getChildAt(1), R.id.header));
	}

	@Test
	public void tabsSwitchPagesAndFollowWithIndicatorsAndColours() throws InterruptedException {
		start();
		log.findViewById(R.id.misscall_log).performClick();
		// Page 1 is the missed page. The selected tab turns white with its indicator shown, and
		// the other turns black with its indicator hidden.
		assertEquals(1, ((android.support.v4.view.ViewPager) log.findViewById(R.id.viewPager)).getCurrentItem());
		assertEquals(View.VISIBLE, log.findViewById(R.id.misscall_indicator).getVisibility());
		assertEquals(View.INVISIBLE, log.findViewById(R.id.voip_indicator).getVisibility());
		assertEquals(0xFFFFFFFF, log.missedCallTab.getCurrentTextColor());
		assertEquals(0xFF000000, log.voipTab.getCurrentTextColor());
		log.findViewById(R.id.voip_log).performClick();
		assertEquals(View.VISIBLE, log.findViewById(R.id.voip_indicator).getVisibility());
		assertEquals(0xFFFFFFFF, log.voipTab.getCurrentTextColor());
	}

	@Test
	public void deleteTicksRowsAndDeletesThemOrAllMissedWithSelectAll() throws InterruptedException {
		TestHost.addCall("5550100", 1, 1, today + HOUR);
		long kept = TestHost.addCall("5550101", 1, 2, today + 2 * HOUR);
		TestHost.addCall("5550102", 1, 2, today + 3 * HOUR);
		TestHost.addCall("5550103", 1, 0, today - HOUR);
		TestHost.addCall("5550104", 1, 2, today - 2 * HOUR);
		TestHost.addCall("5550105", 1, 1, today - 3 * HOUR);
		TestHost.addCall("5550106", 1, 2, today - 4 * HOUR);
		start();
		// Newest first, the VoIP rows are 5550102, 5550101 (kept) and 5550100, then the four calls
		// before midnight. Ticking rows 0 and 2 removes 5550102 and 5550100, leaving five with
		// kept on top.
		log.findViewById(R.id.delete_button).performClick();
		assertTrue(log.voipFragment.editMode);
		list(false).getChildAt(0).findViewById(R.id.log_item).performClick();
		list(false).getChildAt(2).findViewById(R.id.log_item).performClick();
		log.voipFragment.getView().findViewById(R.id.take_action).performClick();
		TestHost.settle();
		assertFalse(log.voipFragment.editMode);
		assertEquals(5, list(false).getAdapter().getCount());
		assertEquals(kept, list(false).getAdapter().getItemId(0));

		// The missed calls left are 5550101, 5550104 and 5550106. Select all deletes all three, so
		// 2 of the seven rows remain: the type 0 and type 1 calls.
		log.findViewById(R.id.misscall_log).performClick();
		log.findViewById(R.id.delete_button).performClick();
		assertTrue(log.missedCallFragment.selectionMode);
		log.missedCallFragment.getView().findViewById(R.id.edit_option_select_all).performClick();
		log.missedCallFragment.getView().findViewById(R.id.take_action).performClick();
		TestHost.settle();
		assertEquals(2, rows());
		assertEquals(0, list(true).getAdapter().getCount());
		assertEquals(2, list(false).getAdapter().getCount());
	}

	@Test
	public void deleteDoesNotStartEditModeOnAnEmptyPage() throws InterruptedException {
		start();
		// With no rows, the delete button leaves edit mode off and the select-all header hidden.
		log.findViewById(R.id.delete_button).performClick();
		assertFalse(log.voipFragment.editMode);
		assertEquals(View.GONE, log.voipFragment.getView().findViewById(R.id.select_all_header).getVisibility());
	}

	@Test
	public void contextMenuDeletesOneCall() throws InterruptedException {
		long first = TestHost.addCall("5550100", 1, 1, today + HOUR);
		TestHost.addCall("5550101", 1, 1, today + 2 * HOUR);
		start();
		final View row = list(false).getChildAt(1);
		// Row 1 is the older call, the one written first.
		final long id = list(false).getAdapter().getItemId(1);
		assertEquals(first, id);
		// The context menu is driven by hand, with a menu item whose info points at row 1 and its
		// id.
		log.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.delete_item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, 1, id);
			}
		});
		TestHost.settle();
		assertEquals(1, rows());
		assertEquals(1, list(false).getAdapter().getCount());
	}

	@Test
	public void tappingARowCallsItsNumberOnlyOutsideEditMode() throws InterruptedException {
		TestHost.addCall("5550100", 1, 1, today + HOUR);
		List<Intent> sent = TestHost.listen(TestHost.TO_DIALER);
		start();
		// Outside edit mode, a tap broadcasts the row's number to the dialer under startcall.
		list(false).getChildAt(0).findViewById(R.id.log_item).performClick();
		TestHost.settle();
		assertEquals(1, sent.size());
		assertEquals("5550100", sent.get(0).getStringExtra("startcall"));
		log.findViewById(R.id.delete_button).performClick();
		// In edit mode the same tap only ticks the row, and nothing more is sent.
		list(false).getChildAt(0).findViewById(R.id.log_item).performClick();
		TestHost.settle();
		assertEquals(1, sent.size());
		assertEquals(1, log.voipFragment.selectedIds.size());
	}

	@Test
	public void moreThanFiftyCallsLoadPageByPageAtTheLastRow() throws InterruptedException {
		for (int i = 0; i < 60; i++) {
			// Sixty type-2 calls one second apart, numbered 5550 to 55559, so they fill both
			// pages.
			TestHost.addCall("555" + i, i, 2, today + i * 1000);
		}
		start();
		ListView list = list(false);
		assertEquals(50, list.getAdapter().getCount());
		// Selecting row 49, the last of the first 50, loads the next page on the VoIP list. The
		// missed list, which was not scrolled, keeps 50.
		list.setSelection(49);
		TestHost.settle();
		assertEquals(60, list.getAdapter().getCount());
		assertEquals(50, list(true).getAdapter().getCount());
	}

	@Test
	public void leavingTheAppEndsEditModeAndReturningShowsCallsWrittenMeanwhile() throws InterruptedException {
		TestHost.addCall("5550100", 1, 1, today + HOUR);
		start();
		log.findViewById(R.id.delete_button).performClick();
		// Stopping the host ends edit mode.
		host.pause().stop();
		assertFalse(log.voipFragment.editMode);
		TestHost.addCall("5550101", 1, 1, today + 2 * HOUR);
		TestHost.settle();
		// The call written while the app was stopped shows after the restart, so the list reloads
		// on return.
		host.restart().start().resume();
		TestHost.settle();
		assertEquals(2, list(false).getAdapter().getCount());
	}

	@Test
	public void backKeyGoesToRootActivity() throws InterruptedException {
		start();
		// Back is consumed by the root, which then finishes.
		assertTrue(root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(root.isFinishing());
	}
}
