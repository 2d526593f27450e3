/*
 * Serves one details fragment. On any intent it hides show_options_layout in the fragment's view
 * and lets phoneno take clicks again, undoing the two steps FragmentNumberRowClickListener takes
 * when it opens the options.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

/** When the dialer's dialpad takes over, the details pane closes its call options. */
final class DetailsDialpadReceiver extends BroadcastReceiver {
	private final ShowDetailsFragment fragment;

	DetailsDialpadReceiver(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		View details = fragment.getView();
		details.findViewById(R.id.show_options_layout).setVisibility(View.GONE);
		details.findViewById(R.id.phoneno).setClickable(true);
	}
}
