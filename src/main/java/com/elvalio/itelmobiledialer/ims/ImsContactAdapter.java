/*
 * Renders contact rows for a people-selection list and remembers which contact numbers are ticked.
 * Each row shows the name, or the number when there is no name, plus a presence icon, a formatted
 * presence note, the contact image and an unread-message badge. newView builds the row and caches
 * its child views in a holder, and bindView fills that holder from the current cursor row. The
 * selectedNumbers list is the one record of ticked numbers: bindView restores each checkbox from
 * it, and getSelectedNumbers returns it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.CallManager;
import com.elvalio.itelmobiledialer.util.PresenceTextFormatter;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import java.util.ArrayList;

final class ImsContactAdapter extends android.support.v4.widget.CursorAdapter {
	
	final IMSPeopleSelectionActivity		activity;
	/**
	 * Holds the number of each ticked contact. bindView only reads it, and getSelectedNumbers
	 * returns this same list, not a copy.
	 */
	ArrayList selectedNumbers = null;

	public ImsContactAdapter(IMSPeopleSelectionActivity activity) {
		// The adapter starts with no cursor and with auto-requery off, so no rows show until a
		// cursor is supplied.
		super(activity, null, false);
		this.activity = activity;
		selectedNumbers = new ArrayList();
	}
	
	/**
	 * Inflates a row view and caches its child views in a holder
	 */
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with a null parent means the layout_* attributes on the row layout's root are
		// not applied.
		View v = inflater.inflate(R.layout.ims_contact_selection_row, null);
		ContactRowHolder holder = new ContactRowHolder();
		holder.name = (TextView) v.findViewById(R.id.name);
		holder.state = (ImageView) v.findViewById(R.id.state);
		holder.status = (TextView) v.findViewById(R.id.status);
		holder.notification = (TextView) v.findViewById(R.id.notification);
		holder.contactImage = (ImageView) v.findViewById(R.id.contact_image);
		holder.checkBox = (CheckBox) v.findViewById(R.id.checkBoxSelection);
		v.setTag(holder);
		return v;
	}

	/**
	 * Binds the cursor data to a view in the list
	 */
	@Override
	public final void bindView(final View view, Context context, Cursor cursor) {
		ContactRowHolder holder = (ContactRowHolder) view.getTag();
		// The cursor must provide columns named number, presencestate, presencenote and name.
		final String number = cursor.getString(cursor.getColumnIndex("number"));
		final int presenceState = cursor.getInt(cursor
				.getColumnIndex("presencestate"));
		String presenceNote = cursor.getString(cursor
				.getColumnIndex("presencenote"));
		String name = cursor.getString(cursor.getColumnIndex("name"));

		// A null or empty name falls back to the number, so name "" with number "1234" shows
		// "1234".
		if (name != null && !name.equals(""))
			holder.name.setText(name);
		else
			holder.name.setText(number);
		holder.status.setText(PresenceTextFormatter.format(context, presenceNote));
		// State 1 shows the online icon, 3 away and 2 busy. Any other value, 0 included, shows the
		// offline icon.
		if (presenceState == 1) {
			holder.state.setBackgroundResource(android.R.drawable.presence_online);
		} else if (presenceState == 3) {
			holder.state.setBackgroundResource(android.R.drawable.presence_away);
		} else if (presenceState == 2) {
			holder.state.setBackgroundResource(android.R.drawable.presence_busy);
		} else {
			holder.state.setBackgroundResource(android.R.drawable.presence_offline);
		}
		// A number listed in pendingImageUpdates is loaded once with the flag true and then
		// removed, so later binds of that number pass false.
		if (IMSPeopleSelectionActivity.pendingImageUpdates.contains(number)) {
			activity.mImageFetcher.loadImage(number, holder.contactImage, true);
			IMSPeopleSelectionActivity.pendingImageUpdates.remove(number);
		} else {
			activity.mImageFetcher.loadImage(number, holder.contactImage, false);
		}
		
		CallManager database = CallManager.getInstance(activity);
		
		// The unread count is queried from the CallManager singleton on every bind, not cached.
		int unreadCount = database.getUnreadMessageCount(number);
		if (unreadCount > 0) {
			holder.notification.setVisibility(View.VISIBLE);
			holder.notification.setText(String.valueOf(unreadCount));
		} else {
			// GONE instead of INVISIBLE, so the badge takes no space when the count is zero.
			holder.notification.setVisibility(View.GONE);
		}	
		// A new listener is made on each bind because a reused row view now shows a different
		// contact.
		view.setOnClickListener(new ContactRowClickListener(this, holder));
		
		// The check state is set again on every bind from selectedNumbers, because a reused row
		// view still carries the state of the row it showed before. The listener of the number the
		// row showed before is dropped first, so setting the state does not untick that number.
		holder.checkBox.setOnCheckedChangeListener(null);
		if(selectedNumbers.contains(number))
		{
			holder.checkBox.setChecked(true);
		}
		else
		{
			holder.checkBox.setChecked(false);
		}
		// The listener is attached only after setChecked, so it reacts only to the user's changes
		// for this row's number.
		holder.checkBox.setOnCheckedChangeListener(new ContactCheckedChangeListener(this, number));
			
	}
	
	public final ArrayList getSelectedNumbers()
	{
		return selectedNumbers;
	}
}
