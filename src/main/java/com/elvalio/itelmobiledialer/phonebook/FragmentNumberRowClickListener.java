/*
 * Each number row carries its NumberViewHolder as its tag. A tap stores that number, reduced to
 * digits, as the fragment's phoneNumber ("+1 555-0100" becomes "15550100"), shows
 * show_options_layout and stops phoneno from taking clicks. DetailsDialpadReceiver reverses the
 * last two steps.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

/** Opens the details pane's call options for the tapped number. */
final class FragmentNumberRowClickListener implements View.OnClickListener {
	private final FragmentNumberAdapter adapter;

	FragmentNumberRowClickListener(FragmentNumberAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		NumberViewHolder holder = (NumberViewHolder) v.getTag();
		adapter.fragment.phoneNumber = holder.number.replaceAll("\\D", "");
		View details = adapter.fragment.getView();
		details.findViewById(R.id.show_options_layout).setVisibility(View.VISIBLE);
		// The number list stops taking clicks while the options are shown.
		details.findViewById(R.id.phoneno).setClickable(false);
	}
}
