/*
 * Handles a tap on a number row of ShowDetailsActivity. It reads the tapped number from the row's
 * NumberViewHolder tag, stores its digits in the activity, shows the options layout and makes the
 * number list unclickable.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

final class NumberRowClickListener implements View.OnClickListener {
    final ActivityNumberAdapter adapter;

    NumberRowClickListener(ActivityNumberAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        NumberViewHolder holder = (NumberViewHolder) v.getTag();
        this.adapter.activity.phoneNumber = holder.number.replaceAll("\\D", "");
        this.adapter.activity.optionsLayout.setVisibility(View.VISIBLE);
        this.adapter.activity.findViewById(R.id.options_buttons);
        this.adapter.activity.phoneNumberList.setClickable(false);
    }
}
