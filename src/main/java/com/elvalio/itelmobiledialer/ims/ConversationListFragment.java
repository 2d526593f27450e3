/*
 * The messages screen uses two instances, told apart only by the groups argument. The adapter is
 * built once with no cursor. handlePageState swaps in a new cursor from CallManager, and
 * changeCursor closes the old one. Every cell goes through setViewValue, which formats the body
 * and turns one-to-one titles into contact names.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.CallManager;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.PresenceTextFormatter;

/**
 * The one-to-one chats, or the group chats, latest first: the contact's name (else the number) or
 * the group's name, and the last message. A row opens its chat.
 */
public final class ConversationListFragment extends ListFragment implements SimpleCursorAdapter.ViewBinder {

	/**
	 * The flag is kept in the arguments, not in a field, so a fragment the system recreates keeps
	 * the same mode.
	 */
	static ConversationListFragment newInstance(boolean groups) {
		ConversationListFragment fragment = new ConversationListFragment();
		Bundle arguments = new Bundle();
		arguments.putBoolean("groups", groups);
		fragment.setArguments(arguments);
		return fragment;
	}

	private boolean groups() {
		return getArguments().getBoolean("groups");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cursor must give title and body columns, and the _id column CursorAdapter needs.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
				android.R.layout.simple_list_item_2, null, new String[] { "title", "body" },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		adapter.setViewBinder(this);
		setListAdapter(adapter);
		handlePageState();
	}

	/** Reloads the conversations. */
	void handlePageState() {
		// There is no adapter before onActivityCreated, so an early call from the activity does
		// nothing. onActivityCreated then loads once by itself.
		if (getListAdapter() != null) {
			((SimpleCursorAdapter) getListAdapter()).changeCursor(
					CallManager.getInstance(getActivity()).getConversations(groups()));
		}
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int column) {
		String value = cursor.getString(column);
		// The body cell gets the same formatting as the chat's message rows.
		if (view.getId() == android.R.id.text2) {
			((TextView) view).setText(PresenceTextFormatter.format(getActivity(), value));
			return true;
		}
		// Group titles are shown as stored. One-to-one titles are numbers looked up in the
		// contacts, and the raw number is shown when no name is found.
		String name = groups() ? null : ContactUtils.getContactName(getActivity(), value);
		((TextView) view).setText(name != null ? name : value);
		return true;
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		Cursor row = (Cursor) getListAdapter().getItem(position);
		Intent intent = new Intent(getActivity(), SendMessageActivity.class);
		if (groups()) {
			// Members are stored joined by semicolons: "111;222" becomes the array {"111", "222"}.
			intent.putExtra("selectednumbers", row.getString(row.getColumnIndex("members")).split(";"));
			intent.putExtra("groupid", row.getString(row.getColumnIndex("groupid")));
		} else {
			// The title column still holds the number, because the binder changes only the view
			// and not the cursor.
			intent.putExtra("number", row.getString(row.getColumnIndex("title")));
		}
		startActivity(intent);
	}
}
