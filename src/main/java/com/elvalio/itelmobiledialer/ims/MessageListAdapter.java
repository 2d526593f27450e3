/*
 * Binds rows from the loader's cursor, which must hold incoming, number, body, date and _id
 * columns. Sender names come from the activity's nameMap and the time style from displayMode.
 * Paging is driven from bindView, where binding the top row can restart the loader. A long press
 * stores the message in SendMessageActivity statics, which the option listeners read.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.PresenceTextFormatter;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

/**
 * The chat's messages, oldest at the top: sender, text with its emoticons, time. Showing the top
 * row of a full set of pages loads 50 more; a long press offers the message's options.
 */
final class MessageListAdapter extends CursorAdapter implements View.OnLongClickListener {
	private final SendMessageActivity activity;

	MessageListAdapter(SendMessageActivity activity) {
		// Starts with no cursor and no automatic requery. The loader hands in each cursor.
		super(activity, null, false);
		this.activity = activity;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.ims_message_row, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		boolean incoming = cursor.getInt(cursor.getColumnIndex("incoming")) == 1;
		String number = cursor.getString(cursor.getColumnIndex("number"));
		// A number missing from nameMap is shown as the number itself.
		Object name = activity.nameMap.get(number);
		((TextView) view.findViewById(R.id.message_sender)).setText(!incoming ? context.getString(R.string.me)
				: name != null ? name.toString() : number);
		((TextView) view.findViewById(R.id.message_text)).setText(PresenceTextFormatter.format(context,
				cursor.getString(cursor.getColumnIndex("body"))));
		((TextView) view.findViewById(R.id.message_time)).setText(DateFormat.format(
				activity.displayMode == 24 ? "HH:mm" : "h:mm a", cursor.getLong(cursor.getColumnIndex("date"))));
		((LinearLayout) view).setGravity(incoming ? Gravity.LEFT : Gravity.RIGHT);
		// The row id is kept as a Long tag so onLongClick can tell which message was pressed.
		view.setTag(cursor.getLong(cursor.getColumnIndex("_id")));
		view.setOnLongClickListener(this);
		// A full window means older rows may exist. With requestedCount 2 and pageSize 50, a
		// 100-row cursor at position 0 asks for 150, while 87 rows means the history has run out.
		// Nothing happens while showingLatest is set.
		if (cursor.getPosition() == 0 && !activity.showingLatest
				&& cursor.getCount() == activity.requestedCount * activity.pageSize) {
			activity.requestedCount++;
			activity.markLoadPending();
			activity.getSupportLoaderManager().restartLoader(0, null, activity);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// Both values are static, so the copy and delete options act on the message long-pressed
		// last.
		SendMessageActivity.lastMessageId = (Long) view.getTag();
		SendMessageActivity.composeText = ((TextView) view.findViewById(R.id.message_text)).getText().toString();
		activity.optionsPopup.showAsDropDown(view);
		return true;
	}
}
