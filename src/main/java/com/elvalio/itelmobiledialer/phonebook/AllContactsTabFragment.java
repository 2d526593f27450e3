/*
 * Queries all contacts, sorted by name ignoring case, into a ContactsCursorAdapter, and in the
 * same pass builds the side index. The index has one equally weighted TextView per distinct
 * initial, and the cursor position of that initial's first contact is kept with it. Touches on the
 * index go to SideIndexTouchListener, and displayListItem maps the stored sideIndexY to a letter
 * by its share of the index height. getLocalNumber returns the first of a contact's numbers that
 * CallManager reports as subscribed. onDestroyView releases the adapter's cursor.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.CallManager;
import com.elvalio.itelmobiledialer.data.PhoneNumberEntry;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import java.util.ArrayList;

/**
 * Page 0 of the phone book: every contact, sectioned by initial letter, with a side index of those
 * letters that jumps the list to the first contact under the letter touched.
 */
public class AllContactsTabFragment extends Fragment {
	/**
	 * Static, so every instance and listener shares it; each onCreateView sets it to the
	 * application context.
	 */
	static Context appContext;
	// Where the side index was last touched.
	static float sideIndexX;
	static float sideIndexY;
	Bundle savedState;
	ViewPager viewPager;
	LinearLayout sideIndex;
	TextView indexLetterView;
	GestureDetector gestureDetector;
	ListView listView;
	private ContactsCursorAdapter adapter;
	// The side index's letters and the list position of each letter's first contact.
	private final ArrayList indexLetters = new ArrayList();
	/**
	 * Entry i here is the cursor row of indexLetters entry i, so the two lists are always cleared
	 * and filled together.
	 */
	private final ArrayList indexPositions = new ArrayList();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		appContext = getActivity().getApplicationContext();
		savedState = savedInstanceState;
		// Because of this cast the fragment works only as a page of a ViewPager; any other
		// container throws ClassCastException.
		viewPager = (ViewPager) container;
		View view = inflater.inflate(R.layout.phonebook_all_contacts, container, false);
		listView = (ListView) view.findViewById(R.id.contacts_list);
		sideIndex = (LinearLayout) view.findViewById(R.id.side_index);
		indexLetterView = (TextView) view.findViewById(R.id.scroll_text);
		// Taking the down event keeps the rest of the gesture coming to the side index.
		gestureDetector = new GestureDetector(appContext, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
		});
		sideIndex.setOnTouchListener(new SideIndexTouchListener(this));
		// The adapter must exist before refreshContacts, which hands it the cursor.
		adapter = new ContactsCursorAdapter(this);
		listView.setAdapter(adapter);
		refreshContacts();
		return view;
	}

	/** Reloads the contacts, sorted by name, and rebuilds the side index from their initials. */
	final void refreshContacts() {
		// With COLLATE NOCASE, "adam" sorts before "Bob". The contacts under each initial then
		// stay in one run, so one start position per letter is enough.
		Cursor cursor = appContext.getContentResolver().query(Contacts.CONTENT_URI,
				new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_ID },
				null, null, Contacts.DISPLAY_NAME + " COLLATE NOCASE");
		adapter.changeCursor(cursor);
		sideIndex.removeAllViews();
		indexLetters.clear();
		indexPositions.clear();
		// A null cursor leaves the index empty; the walk starts from before the first row.
		while (cursor != null && cursor.moveToNext()) {
			String name = cursor.getString(1);
			// A name starting with something other than a letter, such as "1st" or "+Ann", goes
			// under "#"; "émile" gives "É".
			String letter = Character.isLetter(name.charAt(0)) ? name.substring(0, 1).toUpperCase() : "#";
			// The rows are sorted, so the first time a letter is seen is its first row.
			if (!indexLetters.contains(letter)) {
				indexLetters.add(letter);
				indexPositions.add(cursor.getPosition());
				TextView letterView = new TextView(appContext);
				letterView.setText(letter);
				letterView.setGravity(Gravity.CENTER);
				// Height 0 with weight 1 splits the index's height equally among the letters,
				// which displayListItem relies on.
				sideIndex.addView(letterView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			}
		}
	}

	/** Jumps the list to the letter under sideIndexY and shows that letter. */
	final void displayListItem() {
		if (indexLetters.isEmpty())
			return;
		// With 26 letters and a 520-pixel index, y = 130 gives 130 / 520 * 26 = 6.5, truncated to
		// 6, the seventh letter.
		int item = (int) (sideIndexY / sideIndex.getHeight() * indexLetters.size());
		// Clamps touches dragged past the index: y = -30 gives -1.5, truncated to -1, then 0; y =
		// 600 gives 30, clamped to 25.
		item = Math.max(0, Math.min(item, indexLetters.size() - 1));
		// The lists are raw, so the boxed position is cast back to Integer.
		listView.setSelection((Integer) indexPositions.get(item));
		indexLetterView.setText((String) indexLetters.get(item));
		indexLetterView.setVisibility(View.VISIBLE);
	}

	/** The contact's first number that uses the service (digits only), or null. */
	final String getLocalNumber(long id) {
		for (Object entry : ContactUtils.getPhoneNumbers(appContext, "" + id)) {
			// Numbers are reduced to digits before the check, so "+1 (555) 0100" is tested as
			// "15550100".
			String number = ((PhoneNumberEntry) entry).number.replaceAll("\\D", "");
			// The first match wins, in the order ContactUtils.getPhoneNumbers returns the numbers.
			if (CallManager.getInstance(appContext).isSubscribedNumber(number))
				return number;
		}
		return null;
	}

	@Override
	public void onDestroyView() {
		// The cursor is released with the view; the next onCreateView makes a new adapter and a
		// new query.
		adapter.changeCursor(null);
		super.onDestroyView();
	}
}
