/*
 * Binds call-log cursor rows to list items for CallLogFragment, reading and writing the fragment's
 * package fields for edit mode, selection, paging and scroll position. newView inflates a row and
 * caches its child views in a CallLogViewHolder; bindView fills it with a date header, time, type
 * icon and duration, and posts name and photo lookups to the fragment's handler so they run after
 * binding. The two caches map a number to its looked-up name or photo and are filled by those
 * tasks. Binding the last loaded row asks the loader for more.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/*
 * Depends upon CallLogFragment
 */
final class CallLogAdapter extends android.support.v4.widget.CursorAdapter {
	final CallLogFragment fragment;
	/**
	 * Keyed by number; a stored null means a lookup found nothing, which NameLookupTask tells
	 * apart from a missing key with containsKey.
	 */
	HashMap nameCache = new HashMap();
	/**
	 * Same scheme for photos, read and filled by PhotoLookupTask.
	 */
	HashMap photoCache = new HashMap();

	public CallLogAdapter(CallLogFragment fragment) {
		super(fragment.getActivity(), null, false);
		this.fragment = fragment;
	}

	/**
	 * True when the row starts a new day: it formats the row's date, steps back one row to
	 * compare, then restores the position. For example, position 0 cannot move to -1, so datePre
	 * stays empty and the result is true; a row on the same day as the row above returns false.
	 */
	private static boolean isNewDateGroup(Cursor cursor) {
		int currentPosition = cursor.getPosition();
		DateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
		String dateCurrent = dateFormat.format(cursor.getLong(cursor
				.getColumnIndex("date")));
		String datePre = "";
		if (cursor.moveToPosition(currentPosition - 1)) {
			datePre = dateFormat.format(cursor.getLong(cursor
					.getColumnIndex("date")));
		}
		// Restoring the position is required because the caller goes on reading columns from this
		// same cursor.
		cursor.moveToPosition(currentPosition);
		return datePre.equalsIgnoreCase("")
				|| (!dateCurrent.equalsIgnoreCase(datePre));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Uses the inflater for the bundle the fragment last stored in its static savedBundle.
		LayoutInflater inflater = fragment.getLayoutInflater(CallLogFragment.savedBundle);
		View v = inflater.inflate(R.layout.calllog_items_rdx,
				null);
		CallLogViewHolder callLogViewHolder = new CallLogViewHolder();
		callLogViewHolder.selectCheckBox = (CheckBox) v
				.findViewById(R.id.item_select);
		callLogViewHolder.logItem = (LinearLayout) v.findViewById(R.id.log_item);
		callLogViewHolder.isNewDate = isNewDateGroup(cursor);
		callLogViewHolder.headerText = (TextView) v.findViewById(R.id.header);
		callLogViewHolder.nameText = (TextView) v.findViewById(R.id.pcl_name);
		callLogViewHolder.typeIcon = (ImageView) v.findViewById(R.id.pcl_type);
		callLogViewHolder.numberText = (TextView) v.findViewById(R.id.pcl_number);
		callLogViewHolder.timeText = (TextView) v.findViewById(R.id.pcl_time);
		callLogViewHolder.contactImage = (ImageView) v
				.findViewById(R.id.contact_image);
		callLogViewHolder.headerSpec = (LinearLayout) v
				.findViewById(R.id.header_spec);
		callLogViewHolder.durationText = (TextView) v
				.findViewById(R.id.pcl_duration);
		v.setTag(callLogViewHolder);
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		if (cursor != null) {
			CallLogViewHolder viewHolder = (CallLogViewHolder) v.getTag();
			viewHolder.isNewDate = isNewDateGroup(cursor);
			// Each bind records the list's first visible row and its top offset, which
			// onLoadFinished uses to restore the scroll after a new page arrives.
			fragment.firstVisiblePosition = fragment.listView.getFirstVisiblePosition();
			View topView = fragment.listView.getChildAt(0);
			fragment.savedTop = (topView == null) ? 0 : topView.getTop();

			if (fragment.editMode == true) {
				viewHolder.selectCheckBox.setVisibility(View.VISIBLE);

			} else {
				// Unchecked when edit mode is off so hidden boxes keep no visible state, though
				// the selectedIds check below sets it again.
				viewHolder.selectCheckBox.setVisibility(View.GONE);
				viewHolder.selectCheckBox.setChecked(false);
			}

			// Paging: binding row lastCount - 1 restarts loader 0, unless the previous load added
			// nothing (noMoreItems), which would only repeat the same query.
			if (cursor.getPosition() == fragment.lastCount - 1 && fragment.noMoreItems == false) {
				fragment.getLoaderManager().restartLoader(0, null, fragment);
			}

			if (viewHolder.isNewDate) {
				viewHolder.headerSpec.setVisibility(View.VISIBLE);
				DateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
				java.util.Date date = new java.util.Date(cursor.getLong(cursor
						.getColumnIndex("date")));
				String dateEntry = dateFormat.format(date);
				String dateCurrent = dateFormat.format(new Date());
				if (dateEntry.equals(dateCurrent)) {
					dateEntry = fragment.getString(R.string.today);
				} else if (dateEntry.equals(dateFormat.format(new Date(System
						.currentTimeMillis() - (24 * 60 * 60 * 1000))))) {
					dateEntry = fragment.getString(R.string.yesterday);
				}
				viewHolder.headerText.setText(dateEntry);
			} else {
				viewHolder.headerSpec.setVisibility(View.GONE);
			}
			final String number = cursor.getString(cursor
					.getColumnIndex("number"));
			final String duration = cursor.getString(cursor
					.getColumnIndex("duration"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			long dateMillis = cursor.getLong(cursor.getColumnIndex("date"));

			viewHolder.id = cursor.getLong(cursor.getColumnIndex("_id"));
			// selectedIds holds raw objects and contains uses equals on the boxed Long id, so
			// entries must be Long values to match.
			if (fragment.selectedIds.contains(viewHolder.id)) {
				viewHolder.selectCheckBox.setChecked(true);
			} else {
				viewHolder.selectCheckBox.setChecked(false);
			}
			DateFormat timeFormat;
			timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
			viewHolder.timeText.setText(timeFormat.format(new Date(dateMillis)));

			// Call types: 1 incoming, 0 outgoing, 2 missed
			if (type == 1) {
				viewHolder.typeIcon
						.setBackgroundResource(R.drawable.incoming);
			} else if (type == 0) {
				viewHolder.typeIcon
						.setBackgroundResource(R.drawable.outgoing);
			} else if (type == 2) {
				viewHolder.typeIcon.setBackgroundResource(R.drawable.missed);
			}

			// Both lookups go through the fragment's handler and run later on its thread, after
			// bindView returns, writing straight into this holder.
			fragment.handler.post(new NameLookupTask(this, number, viewHolder));

			fragment.handler
					.post(new PhotoLookupTask(this, number, viewHolder));

			// The duration column must hold an integer string; Long.parseLong throws
			// NumberFormatException otherwise, including on null.
			viewHolder.durationText.setText(DurationFormatter.format(
					Long.parseLong(duration)).toString());

			viewHolder.logItem.setOnClickListener(new ItemClickListener(this,
					number, viewHolder));
			viewHolder.logItem
					.setOnLongClickListener(new ItemLongClickListener(this));

			viewHolder.selectCheckBox
					.setOnCheckedChangeListener(new ItemCheckedChangeListener(
							this));
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		// With false, ListView asks isEnabled per row, which this adapter leaves at the default.
		return false;
	}

}
