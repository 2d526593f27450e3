/*
 * Tests the phonebook, reached through RootActivity's phonebook tab as the local activity
 * "phonebook", and ShowDetailsFragment and ShowDetailsActivity opened on their own. setUp turns on
 * registration and the SMS setting, adds four contacts and marks 5550100 as subscribed. The
 * subscribed number drives the call-free icon and the IMS button. start() opens the tab and
 * settles, and the tests then use the contacts list, the pager tabs, the details pane and the
 * options layout. The tall h1000dp screen lets all four rows be laid out as list children, and the
 * side-index test overrides it with h470dp.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestHost;
import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.data.CallManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.ContactsProviderStub;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PhoneBookTest {
	private RootActivity root;
	private PhoneBookContainerActivity book;
	/**
	 * Ids returned by addContact, used to build contact URIs and detail bundles. Only the
	 * assertions show that Alice is a favourite with a photo and that Carol has neither a number
	 * nor a photo.
	 */
	private long alice, bob, carol;

	@Before
	public void setUp() {
		TestHost.reset();
		ContactsProviderStub.install();
		SIPProvider.registered = true;
		SIPProvider.getConfiguration().SMS = true;
		bob = TestHost.addContact("Bob", false, 0, "555-0200");
		alice = TestHost.addContact("Alice", true, 1, "555-0100", "5550101");
		carol = TestHost.addContact("Carol", false, 0);
		// A name starting with a digit, which the list files under "#" ahead of the letters.
		TestHost.addContact("1st Aid", false, 0, "5550300");
		// Only 5550100 is subscribed, so only Alice's 555-0100 number gets the call-free icon and
		// the IMS button.
		CallManager.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("INSERT INTO subscribed_numbers (number) VALUES (?)", new Object[] { "5550100" });
	}

	private void start() throws InterruptedException {
		root = Robolectric.buildActivity(RootActivity.class).setup().get();
		root.findViewById(R.id.root_phonebook).performClick();
		// The phonebook is a child of RootActivity, and the first test asserts that parent.
		book = (PhoneBookContainerActivity) root.getLocalActivityManager().getActivity("phonebook");
		TestHost.settle();
	}

	private ListView list(int id) {
		return (ListView) book.findViewById(id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int image(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Builds a touch at x = 5 and the given y with the current uptime, and sends it to the view's
	 * own dispatch.
	 */
	private static void touch(View view, int action, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 5, y, 0));
	}

	private void openDetails(int row) throws InterruptedException {
		// The click goes to the row's R.id.content child, which opens the details pane for that
		// row.
		list(R.id.contacts_list).getChildAt(row).findViewById(R.id.content).performClick();
		TestHost.settle();
	}

	@Test
	public void listsAllSubscribedAndFavouritePagesByTab() throws InterruptedException {
		start();
		assertSame(root, book.getParent());
		ListView all = list(R.id.contacts_list);
		assertEquals(4, all.getCount());
		String[] headers = { "#", "A", "B", "C" };
		String[] names = { "1st Aid", "Alice", "Bob", "Carol" };
		for (int i = 0; i < 4; i++) {
			// Sorting gives "1st Aid", Alice, Bob, Carol, with headers "#", "A", "B", "C".
			assertEquals(headers[i], text(all.getChildAt(i), R.id.header));
			assertEquals(names[i], text(all.getChildAt(i), R.id.tvName));
		}
		View aliceRow = all.getChildAt(1);
		assertTrue(((ImageView) aliceRow.findViewById(R.id.contact_image)).getDrawable() instanceof BitmapDrawable);
		assertEquals(R.drawable.ic_phonebook_inaani, image(aliceRow, R.id.callfree));
		assertEquals(R.drawable.pic_phonebook_no_image, image(all.getChildAt(2), R.id.contact_image));
		assertFalse(R.drawable.ic_phonebook_inaani == image(all.getChildAt(2), R.id.callfree));

		book.findViewById(R.id.subscribed_numbers_tab).performClick();
		TestHost.settle();
		assertEquals(View.VISIBLE, book.findViewById(R.id.subscribed_indicator).getVisibility());
		assertEquals(View.INVISIBLE, book.findViewById(R.id.all_indicator).getVisibility());
		assertEquals(book.getResources().getColor(R.color.white),
				((TextView) book.findViewById(R.id.subscribed_numbers_tab)).getCurrentTextColor());
		ContactViewFragment subscribed = (ContactViewFragment) book.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
		// Only Alice has a subscribed number, so the subscribed tab lists one contact.
		assertEquals(1, subscribed.getListView().getCount());
		assertFalse(subscribed instanceof FavouritesTabFragment);

		book.findViewById(R.id.favourites_tab).performClick();
		TestHost.settle();
		assertEquals(View.VISIBLE, book.findViewById(R.id.favourites_indicator).getVisibility());
		ListView favourites = ((FavouritesTabFragment) book.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":2")).getListView();
		assertEquals(1, favourites.getCount());
		favourites.performItemClick(favourites.getChildAt(0), 0, 0);
		TestHost.settle();
		assertEquals("Alice", text(book.findViewById(R.id.show_details), R.id.display_name));
	}

	@Test
	@Config(qualifiers = "h470dp")
	public void sideIndexJumpsToLetterAndHidesItOnLift() throws InterruptedException {
		start();
		View index = book.findViewById(R.id.side_index);
		TextView letter = (TextView) book.findViewById(R.id.scroll_text);
		// Touching at 5/8 of the index height selects "B". The list then scrolls so Bob's row,
		// position 2 after "1st Aid" and Alice, is the first visible row.
		float bobY = index.getHeight() * 5 / 8f;
		touch(index, MotionEvent.ACTION_DOWN, 1);
		touch(index, MotionEvent.ACTION_MOVE, bobY);
		assertEquals("B", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		TestHost.settle();
		assertEquals(2, list(R.id.contacts_list).getFirstVisiblePosition());
		touch(index, MotionEvent.ACTION_UP, bobY);
		assertEquals(View.INVISIBLE, letter.getVisibility());
	}

	@Test
	public void detailsShowNumbersStarEditAndSendChoices() throws InterruptedException {
		start();
		List<Intent> sent = TestHost.listen(TestHost.TO_DIALER);
		openDetails(1);
		View details = book.findViewById(R.id.show_details);
		assertEquals("Alice", text(details, R.id.display_name));
		assertTrue(((ImageView) details.findViewById(R.id.contact_image)).getDrawable() instanceof BitmapDrawable);
		ListView numbers = list(R.id.phoneno);
		View mobile = numbers.getChildAt(0);
		assertEquals("555-0100", text(mobile, R.id.number));
		assertEquals("Mobile", text(mobile, R.id.type));
		assertEquals("Home", text(numbers.getChildAt(1), R.id.type));
		// The IMS button is shown only for the subscribed number 555-0100, and SMS is shown
		// because the SMS setting is on.
		assertEquals(View.VISIBLE, mobile.findViewById(R.id.ims_button).getVisibility());
		assertEquals(View.GONE, numbers.getChildAt(1).findViewById(R.id.ims_button).getVisibility());
		assertEquals(View.VISIBLE, mobile.findViewById(R.id.sms_button).getVisibility());

		View fav = details.findViewById(R.id.fav);
		assertEquals(android.R.drawable.btn_star_big_on, shadowOf(fav.getBackground()).getCreatedFromResId());
		fav.performClick();
		// The star toggles the stored favourite flag and the star icon together.
		assertFalse(com.elvalio.itelmobiledialer.util.ContactUtils.isFavourite(book, "" + alice));
		assertEquals(android.R.drawable.btn_star_big_off, shadowOf(fav.getBackground()).getCreatedFromResId());

		details.findViewById(R.id.edit).performClick();
		Intent edit = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals("content://com.android.contacts/contacts/" + alice, edit.getData().toString());

		// Clicking the Home row opens the options layout for that row, so the call uses 5550101.
		numbers.getChildAt(1).performClick();
		View options = book.findViewById(R.id.show_options_layout);
		assertEquals(View.VISIBLE, options.getVisibility());
		options.findViewById(R.id.call_button).performClick();
		mobile.findViewById(R.id.ims_button).performClick();
		mobile.findViewById(R.id.sms_button).performClick();
		TestHost.settle();
		// Requests carry numbers without dashes, and the options layout is hidden after they are
		// sent.
		assertEquals("5550101", sent.get(0).getStringExtra("startcall"));
		assertEquals("5550100", sent.get(1).getStringExtra("startims"));
		assertEquals("5550100", sent.get(2).getStringExtra("startsms"));
		assertEquals(View.GONE, options.getVisibility());
		// the subscribed number's row view reused for the other number hides its IMS button
		assertEquals(View.GONE, numbers.getAdapter().getView(1, mobile, numbers)
				.findViewById(R.id.ims_button).getVisibility());
	}

	@Test
	public void aRefilledDetailsPaneShowsTheNewContactAndKeepsItWhenRecreated() {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		ShowDetailsFragment details = new ShowDetailsFragment();
		Bundle contact = new Bundle();
		contact.putString("name", "Alice");
		contact.putLong("_id", alice);
		details.setArguments(contact);
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, details, "details").commit();
		host.get().getSupportFragmentManager().executePendingTransactions();
		contact = new Bundle();
		contact.putString("name", "Carol");
		contact.putLong("_id", carol);
		// Refilling swaps the contact in place. Carol has no photo, so the placeholder is shown.
		details.showContactDetails(contact);
		assertEquals(R.drawable.pic_phonebook_no_image, image(details.getView(), R.id.contact_image));
		// After recreation the fragment still shows Carol, not the Alice it was first given.
		host.recreate();
		details = (ShowDetailsFragment) host.get().getSupportFragmentManager().findFragmentByTag("details");
		assertEquals("Carol", text(details.getView(), R.id.display_name));
	}

	@Test
	public void backClosesOptionsThenDetailsThenGoesToRoot() throws InterruptedException {
		start();
		openDetails(2);
		list(R.id.phoneno).getChildAt(0).performClick();
		// The first back only hides the options.
		book.onBackPressed();
		assertEquals(View.GONE, book.findViewById(R.id.show_options_layout).getVisibility());
		// Starring Bob here makes the favourites tab count 2 later.
		book.findViewById(R.id.fav).performClick();
		// The second back closes the details pane and shows the four-row list again.
		book.onBackPressed();
		TestHost.settle();
		assertNull(book.findViewById(R.id.show_details));
		assertEquals(4, list(R.id.contacts_list).getChildCount());
		book.findViewById(R.id.favourites_tab).performClick();
		TestHost.settle();
		assertEquals(2, ((FavouritesTabFragment) book.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":2")).getListView().getCount());
		// With no options or details open, back switches RootActivity to the call log.
		book.onBackPressed();
		assertTrue(root.getLocalActivityManager().getCurrentActivity() instanceof CallLogActivity);
	}

	@Test
	public void detailsScreenEditsSendsChoiceClosesAndDragRevealsPhoto() throws InterruptedException {
		List<Intent> sent = TestHost.listen(TestHost.TO_DIALER);
		ShowDetailsActivity screen = Robolectric.buildActivity(ShowDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShowDetailsActivity.class)
						.putExtra("name", "Alice").putExtra("_id", alice).putExtra("lookup", "alice"))
				.setup().get();
		assertEquals("Alice", text(screen.findViewById(R.id.show_details), R.id.display_name));
		ImageView photo = (ImageView) screen.findViewById(R.id.contact_image);
		Bitmap cropped = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		// Dragging down 100 px makes the photo show a taller bitmap, and lifting restores the same
		// cropped bitmap object.
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 100, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 5, 200, 0));
		assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight() > cropped.getHeight());
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 5, 200, 0));
		assertSame(cropped, ((BitmapDrawable) photo.getDrawable()).getBitmap());
		screen.findViewById(R.id.edit).performClick();
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals("content://com.android.contacts/contacts/" + alice, edit.getData().toString());

		ListView numbers = (ListView) screen.findViewById(R.id.phoneno);
		numbers.getChildAt(0).performClick();
		View options = screen.findViewById(R.id.show_options_layout);
		// In the standalone screen, back only hides the options and does not finish the activity.
		screen.onBackPressed();
		assertEquals(View.GONE, options.getVisibility());
		assertFalse(screen.isFinishing());
		numbers.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, options.getVisibility());
		options.findViewById(R.id.sms_button).performClick();
		TestHost.settle();
		assertEquals("5550100", sent.get(0).getStringExtra("startsms"));
		// Sending an SMS through the options finishes the screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unregisteredShowsNoCallFreeIconNorRowButtons() throws InterruptedException {
		// Unregistered, the call-free icon and the row buttons are hidden even for the subscribed
		// number.
		SIPProvider.registered = false;
		start();
		assertFalse(R.drawable.ic_phonebook_inaani == image(list(R.id.contacts_list).getChildAt(1), R.id.callfree));
		openDetails(1);
		View mobile = list(R.id.phoneno).getChildAt(0);
		assertEquals(View.GONE, mobile.findViewById(R.id.ims_button).getVisibility());
		assertEquals(View.GONE, mobile.findViewById(R.id.sms_button).getVisibility());
	}

	@Test
	public void contactWithoutNumbersOrPhotoShowsEmptyDetails() throws InterruptedException {
		start();
		openDetails(3);
		View details = book.findViewById(R.id.show_details);
		assertEquals("Carol", text(details, R.id.display_name));
		assertEquals(0, list(R.id.phoneno).getCount());
		assertEquals(R.drawable.pic_phonebook_no_image, image(details, R.id.contact_image));
		assertEquals(android.R.drawable.btn_star_big_off,
				shadowOf(details.findViewById(R.id.fav).getBackground()).getCreatedFromResId());
		ShowDetailsActivity screen = Robolectric.buildActivity(ShowDetailsActivity.class,
				new Intent().putExtra("name", "Carol").putExtra("_id", carol)).setup().get();
		assertEquals(0, ((ListView) screen.findViewById(R.id.phoneno)).getCount());
		// The standalone screen still shows a BitmapDrawable for a contact without a photo, while
		// the pane above shows the placeholder resource.
		assertTrue(((ImageView) screen.findViewById(R.id.contact_image)).getDrawable() instanceof BitmapDrawable);
	}
}
