/*
 * Shows the VoIP call log in a paged list with a delete edit mode. onActivityCreated creates the
 * handler, list and CallLogAdapter and posts the first load; the CallLogLoader built in
 * onCreateLoader delivers cursors to onLoadFinished, and the adapter restarts the loader when the
 * last row is bound. Edit mode is shared state: toggleEditMode and exitEditMode flip editMode and
 * the header, and notifyDataSetChanged makes the adapter show or hide row checkboxes. Deletion
 * goes through CallManager, for the checked ids, for all logs, or for one row from the context
 * menu.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.data.CallManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import java.util.ArrayList;

public final class CallLogFragment extends Fragment implements LoaderManager.LoaderCallbacks,
		View.OnClickListener {

	ListView listView = null;
	Handler handler = null;
	/**
	 * firstVisiblePosition and savedTop are written by the adapter on every bind and read back in
	 * onLoadFinished.
	 */
	int firstVisiblePosition = 0;
	int loadCount = 1;
	final int pageSize = 50;
	/**
	 * The adapter requests the next page when it binds row lastCount - 1; onLoadFinished compares
	 * lastCount with previousCount to detect a load that added nothing.
	 */
	int lastCount = 0;
	private int previousCount = 0;
	int savedTop = 0;
	boolean noMoreItems = false;
	CheckBox selectAllCheckBox;
	ArrayList selectedIds = null;
	private boolean initialized = false;
	private LinearLayout headerLayout;
	CallLogAdapter adapter;
	Cursor cursor = null;
	boolean editMode = false;
	private ViewGroup rootView = null;

	/**
	 * Static, so it is shared by every instance and keeps the last bundle seen in onCreateView or
	 * onActivityCreated; the adapter passes it to getLayoutInflater.
	 */
	static Bundle savedBundle;

	/*
	 * Passes the number on to the parent root activity.
	 */
	void selectNumber(String number) {
		((RootActivity) this.getActivity().getParent()).makeCall(number);
	}

	/*
	 * View Creation
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		savedBundle = savedInstanceState;
		rootView = (ViewGroup) inflater.inflate(
				R.layout.calllog_main_rdx, null);
		Button takeAction = (Button) rootView.findViewById(R.id.take_action);
		takeAction.setOnClickListener(this);
		headerLayout = (LinearLayout) rootView
				.findViewById(R.id.select_all_header);
		selectAllCheckBox = (CheckBox) rootView
				.findViewById(R.id.edit_option_select_all);
		selectAllCheckBox.setOnClickListener(new SelectAllListener(this));
		// A fresh empty list for each created view, so selections do not carry over to a rebuilt
		// view.
		selectedIds = new ArrayList();
		return rootView;
	}

	/*
	 * TAKE ACTION. DELETE LOG
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_action:
			String ids = "";
			// Joins ids with commas, e.g. [3, 7, 9] gives "3,7,9"; an empty selection gives "".
			for (int i = 0; i < selectedIds.size(); i++) {
				if (ids.length() == 0) {
					ids = ids + selectedIds.get(i);
				} else {
					ids = ids + "," + selectedIds.get(i);
				}
			}
			// Select-all takes precedence: every log is deleted and the joined ids are ignored.
			if (selectAllCheckBox.isChecked()) {
				CallManager.getInstance(this.getActivity()).deleteAllCallLogs();
			} else {
				CallManager.getInstance(this.getActivity()).deleteCallLog(ids);
			}
			headerLayout.setVisibility(View.GONE);
			selectAllCheckBox.setChecked(false);
			adapter.notifyDataSetChanged();
			exitEditMode();
			break;
		}
	}

	/*
	 * Toggle edit mode
	 */
	public void toggleEditMode() {
		if (!editMode) {
			// Edit mode is never entered on an empty log; the cursor field must be non-null here.
			if (cursor.getCount() == 0)
				return;
			editMode = true;
			headerLayout.setVisibility(View.VISIBLE);
			selectAllCheckBox.setChecked(false);
			getActivity().findViewById(R.id.delete_call_log)
					.setBackgroundResource(android.R.drawable.ic_delete);
			adapter.notifyDataSetChanged();
		} else
			exitEditMode();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader loader) {
		adapter.swapCursor(null);
	}

	/*
	 * Loader finished.
	 */
	@Override
	public void onLoadFinished(android.support.v4.content.Loader loader, Object oData) {
		Cursor data = (Cursor) oData;
		adapter.swapCursor(data);
		// A changed count means a new page arrived, so the scroll saved during binding is restored
		// and paging stays on; an unchanged count sets noMoreItems, which stops the adapter from
		// restarting the loader at the last row.
		if (lastCount != previousCount) {
			listView.setSelectionFromTop(firstVisiblePosition, savedTop);
			previousCount = lastCount;
			loadCount++;
			noMoreItems = false;
		} else {
			noMoreItems = true;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.delete_item:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// CursorAdapter reports the row's _id column as info.id, sent here as a one-id string.
			if (info != null) {
				CallManager.getInstance(this.getActivity()).deleteCallLog(
						String.valueOf(info.id));
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		return new CallLogLoader(this, this.getActivity());
	}

	/*
	 * Exit edit mode
	 */
	public void exitEditMode() {
		// Guarded so repeated calls, such as from onPause or the pager settling, do nothing once
		// edit mode is off.
		if (editMode) {
			editMode = false;
			headerLayout.setVisibility(View.GONE);
			getActivity().findViewById(R.id.delete_call_log)
					.setBackgroundResource(android.R.drawable.ic_menu_delete);
			adapter.notifyDataSetChanged();
		}
	}

	/*
	 * Set up the list and start querying for list population.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		savedBundle = savedInstanceState;

		// The handler binds to the thread running this callback, the main thread, so the initial
		// load and the adapter's lookups run there.
		handler = new Handler();
		listView = (ListView) rootView.findViewById(R.id.list_call_logs);
		adapter = new CallLogAdapter(this);
		listView.setAdapter(adapter);
		registerForContextMenu(listView);

		// Posted rather than run now, so the first load happens after this callback returns.
		handler.post(new InitialLoadRunnable(this));
	}

	/*
	 * Context menu creation.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		this.getActivity().getMenuInflater()
				.inflate(R.menu.context_menu_edit_options, menu);
	}

	/*
	 * Pause. Exit edit mode.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen always drops edit mode.
		exitEditMode();
	}

}
