/*
 * Hosts the call-log list, loads its rows through a LoaderManager loader and supports a selection
 * mode for bulk deletion. onCreateView inflates the layout and wires the select-all checkbox;
 * onActivityCreated then needs that rootView to find the list, creates the handler and adapter,
 * and posts the first load. Each onLoadFinished swaps the cursor in and compares totalCount with
 * the previous load to decide whether the adapter may ask for more rows. Rows are deleted one at a
 * time from the context menu, or in bulk from the take_action button through CallManager.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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

public final class CallLogFragment2 extends Fragment implements
		LoaderManager.LoaderCallbacks, View.OnClickListener {
	ListView listView = null;
	Handler handler = null;
	int savedPosition = 0;
	/**
	 * Starts at 1 and grows by one each time a load returns a different totalCount.
	 */
	int loadCount = 1;
	final int pageSize = 50;
	int totalCount = 0;
	/**
	 * The totalCount seen at the previous load; an unchanged count marks the end of the data.
	 */
	private int previousTotalCount = 0;
	int savedTopOffset = 0;
	boolean allLoaded = false;
	/**
	 * Ids of the checked rows; it is created in onCreateView, so it is null until then.
	 */
	ArrayList selectedIds = null;
	CallLogAdapter2 adapter;
	private boolean initialized = false;
	Cursor cursor = null;
	CheckBox selectAllCheckBox;
	boolean selectionMode = false;
	private LinearLayout selectAllHeader;
	private ViewGroup rootView = null;
	/**
	 * Static, so it is shared by every instance. It is overwritten in both onCreateView and
	 * onActivityCreated, and the adapter passes it when inflating rows.
	 */
	static Bundle savedState = null;

	// hands the number to the hosting RootActivity
	void callNumber(String number) {
		((RootActivity) getActivity().getParent()).makeCall(number);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedState) {
		CallLogFragment2.savedState = savedState;
		
		rootView = (ViewGroup) inflater.inflate(
				R.layout.calllog_main, null);
		
		Button takeAction = (Button) rootView.findViewById(R.id.take_action);
		takeAction.setOnClickListener(this);
		
		selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
		selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
		selectAllCheckBox.setOnClickListener(new SelectAllListener(this));
		selectedIds = new ArrayList();
		
		return rootView;
		
	}

	
	public final void exitSelectionMode() {
		// The guard makes repeated calls, from onPause() and after a delete, do nothing once selection
		// mode is already off.
		if (selectionMode) {
			selectionMode = false;
			selectAllHeader.setVisibility(LinearLayout.GONE);
			 getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
			adapter.notifyDataSetChanged();
		}
		
	}
	
	
	/**
	 * Entering is refused when the cursor has no rows; otherwise the header appears, select-all is
	 * cleared and notifyDataSetChanged rebinds every row so the checkboxes show.
	 */
	public final void toggleSelectionMode() {
		if (!selectionMode) {
			if (cursor.getCount() == 0) {
				return;
			}
			selectionMode = true;
			selectAllHeader.setVisibility(LinearLayout.VISIBLE);
			selectAllCheckBox.setChecked(false);
			getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
			adapter.notifyDataSetChanged();
		} else {
			exitSelectionMode();
		}

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final android.support.v4.content.Loader onCreateLoader(
			int id, Bundle args) {
		// Every loader id gets a new CallLogCursorLoader that is given this fragment.
		return new CallLogCursorLoader(this, getActivity());
	}

	
	@Override
	public final void onLoaderReset(
			android.support.v4.content.Loader loader) {
		// Drops the adapter's cursor so the list holds no reference to the released data.
		adapter.swapCursor(null);
	}

	@Override
	public final void onLoadFinished(
			android.support.v4.content.Loader loader, Object data) {
		
		Cursor cursor = (Cursor) data;
		adapter.swapCursor(cursor);
		
		// E.g. previous 50 and now 100: the scroll spot is restored, loadCount goes to 2 and more
		// may be loaded; a later load that still reports 100 sets allLoaded, which stops the
		// adapter from restarting the loader.
		if (totalCount != previousTotalCount) {
			listView.setSelectionFromTop(savedPosition, savedTopOffset);
			previousTotalCount = totalCount;
			loadCount += 1;
			allLoaded = false;
		} else {
			allLoaded = true;
		}
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		savedState = savedInstanceState;
		handler = new Handler();
		
		// rootView is assigned in onCreateView, so this lookup depends on that having run first.
		listView = (ListView) rootView.findViewById(R.id.list_call_logs);
		
		adapter = new CallLogAdapter2(this);
		listView.setAdapter(adapter);
		registerForContextMenu(listView);
		handler.post(new InitialLoadRunnable(this));
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.delete_item:
			// info.id is the row id CursorAdapter reports, taken from the cursor's _id column, so
			// the single matching log entry is deleted.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			if (info != null) {
				CallManager.getInstance(getActivity())
						.deleteCallLog("" + info.id);
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_action:
			String ids = "";
			// Joins the selected ids with commas, e.g. [12, 15, 20] becomes "12,15,20"; an empty
			// selection gives "".
			for(int loop=0; loop<selectedIds.size(); loop++){
				if (ids.length() == 0) {
					ids += selectedIds.get(loop);
				} else {
					ids += "," + selectedIds.get(loop);
				}				
			}
			
			// With select-all checked every missed call is deleted and selectedIds is ignored.
			if (selectAllCheckBox.isChecked()) {
				// all missed calls in the calllog table
				CallManager.getInstance(getActivity()).deleteMissedCallLogs();
			} else {
				// ids of selected items in the calllog table
				CallManager.getInstance(getActivity()).deleteCallLog(ids);
			}
			// The header and select-all box are reset before leaving selection mode, so the next
			// entry starts with nothing checked.
			selectAllHeader.setVisibility(LinearLayout.GONE);
			selectAllCheckBox.setChecked(false);
			adapter.notifyDataSetChanged();
			exitSelectionMode();
			break;
		}

	}
	
	
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.context_menu_edit_options, menu);
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Leaving the screen always drops selection mode, so the list comes back without
		// checkboxes.
		exitSelectionMode();
	}
}
