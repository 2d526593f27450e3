/*
 * Binds each call-log cursor row to a list row, grouping rows by calendar day with a date header
 * above the first row of each day. Name and photo lookups are posted as runnables to the
 * fragment's handler, so they run after bindView returns and fill the row's ViewHolder; their
 * results are kept in the two per-number caches here. The adapter reads and writes the fragment's
 * state directly: selection mode, selected ids, the saved scroll position, and
 * totalCount/allLoaded, which decide when the loader is restarted for more rows.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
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

final class CallLogAdapter2 extends
		android.support.v4.widget.CursorAdapter {
	final CallLogFragment2 fragment;
	/**
	 * Both caches map a phone number to its lookup result for the adapter's lifetime; the loaders
	 * store null results too, so a number without a contact is looked up only once.
	 */
	HashMap nameCache = new HashMap();
	HashMap photoCache = new HashMap();
	
	public CallLogAdapter2(CallLogFragment2 callLog) {
		super(callLog.getActivity(), null, false);
		fragment = callLog;
	}
	
	/**
	 * Formats the current and previous rows' dates to a day string and compares them, e.g. 10:00
	 * and 09:00 on the same day give equal strings and no header.
	 */
	private static boolean isNewDateHeader(Cursor cursor) {
		boolean newHeader = false;
		int current = cursor.getPosition();
		
		String dateFormatPattern = "dd, MMM yyyy";
		DateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);
		String currentDate = dateFormat
				.format(cursor.getLong(cursor.getColumnIndex("date")));
		String previousDate = "";
		// On the first row moveToPosition(-1) returns false, previousDate stays empty and a header
		// is forced.
		if (cursor.moveToPosition(current - 1)) {
			previousDate = dateFormat
					.format(cursor.getLong(cursor.getColumnIndex("date")));
		}

		// The caller reads the current row's columns after this returns, so the cursor must be put
		// back or it would bind the previous row's data.
		cursor.moveToPosition(current);
		if (previousDate.equalsIgnoreCase("")
				|| !currentDate.equalsIgnoreCase(previousDate)) {
			newHeader = true;
		}
		return newHeader;

	}
	
	@Override
	public final View newView(Context context,
			Cursor cursor, ViewGroup parent) {
		ViewHolder viewholder = new ViewHolder();
		View view = fragment.getLayoutInflater(fragment.savedState).inflate(R.layout.calllog_items, null);
		
		viewholder.checkBox = (CheckBox) view.findViewById(R.id.item_select);
		viewholder.logItem = (LinearLayout) view.findViewById(R.id.log_item);
		
		// check if a header is at the top of the new Item
		boolean needHeader = isNewDateHeader(cursor);
		// bindView recomputes this for every row, because recycled views get bound to other rows.
		viewholder.showHeader = needHeader;
		
		viewholder.headerText = (TextView) view.findViewById(R.id.header);
		
		viewholder.nameText = ((TextView) view.findViewById(R.id.pcl_name));
		viewholder.typeIcon = ((ImageView) view.findViewById(R.id.pcl_type));
		viewholder.numberText = ((TextView) view.findViewById(R.id.pcl_number));
		viewholder.timeText = ((TextView) view.findViewById(R.id.pcl_time));
		viewholder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
		
		viewholder.headerSpec = (LinearLayout) view.findViewById(R.id.header_spec);
		viewholder.durationText = (TextView) view.findViewById(R.id.pcl_duration);
		
		
		
		view.setTag(viewholder);
		return view;
	}
	@Override
	public boolean areAllItemsEnabled() {
	  return false;
	}
	
	@Override
	public final void bindView(View view, Context context,
			Cursor cursor) {
		
		if(cursor!=null){
		ViewHolder viewholder = (ViewHolder) view.getTag();

		boolean needHeader = isNewDateHeader(cursor);
		viewholder.showHeader = needHeader;
		// The scroll position is recorded on every bind so onLoadFinished can restore it after a
		// restarted load swaps in a larger cursor.
		fragment.savedPosition = fragment.listView.getFirstVisiblePosition();
		View topView = fragment.listView.getChildAt(0);
		fragment.savedTopOffset = (topView == null) ? 0 : topView.getTop();

		if (fragment.selectionMode) {
			viewholder.checkBox.setVisibility(View.VISIBLE);
		} else {
			viewholder.checkBox.setVisibility(View.GONE);
			viewholder.checkBox.setChecked(false);
		}

		
		
		// Binding the last row means the user scrolled to the end, so the loader is restarted for
		// more rows; once a load returns no new rows onLoadFinished sets allLoaded and this stops.
		if (cursor.getPosition() == fragment.totalCount - 1 && !fragment.allLoaded) {
			fragment.getLoaderManager().restartLoader(0, null, fragment);
			
		}
		
		if (needHeader) {
			viewholder.headerSpec.setVisibility(LinearLayout.VISIBLE);
			DateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
			String headerDate = dateFormat.format(new Date(cursor.getLong(cursor
					.getColumnIndex("date"))));
			
			// Yesterday is found by subtracting 86,400,000 ms (24 hours) from now and comparing
			// day strings; any other day keeps the formatted date.
			if (headerDate.equals(dateFormat.format(new Date()))) {
				headerDate = fragment.getString(R.string.today);
			} else if (headerDate.equals(dateFormat.format(new Date(System.currentTimeMillis()-60*60*24*1000)))) {
				headerDate = fragment.getString(R.string.yesterday);
			}
			
			viewholder.headerText.setText(headerDate);
		} else {
			viewholder.headerSpec.setVisibility(LinearLayout.GONE);
		}

		String number = cursor.getString(cursor.getColumnIndex("number"));
		String duration = cursor.getString(cursor.getColumnIndex("duration"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		long date = cursor.getLong(cursor.getColumnIndex("date"));
		viewholder.callId = cursor.getLong(cursor.getColumnIndex("_id"));
		// callId is autoboxed to Long, so this matches only if selectedIds holds Long values; the
		// checkbox is reset either way because views are recycled.
		if (fragment.selectedIds.contains(viewholder.callId)) {
			viewholder.checkBox.setChecked(true);
		} else {
			viewholder.checkBox.setChecked(false);
		}
		
		viewholder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(
				new Date(date)));
		
		viewholder.typeIcon.setBackgroundResource(R.drawable.missed);
		
		// get name from cache or database, then set
		fragment.handler.post(new ContactNameLoader(this, number, viewholder));
		fragment.handler.post(new ContactPhotoLoader(this, number, viewholder));

		// Long.parseLong throws NumberFormatException if the duration column is null or not
		// numeric.
		viewholder.durationText.setText(DurationFormatter.format(Long.parseLong(duration)).toString());

		// setting click and longclick events of a calllog item
		viewholder.logItem.setOnClickListener(new ItemClickListener(this, number, viewholder));

		// New listeners are created on each bind so the click listener captures this row's number
		// and holder.
		viewholder.logItem.setOnLongClickListener(new ItemLongClickListener(this));

		viewholder.checkBox.setOnCheckedChangeListener(new ItemCheckedChangeListener(this));
		
		}
	}

}
