/*
 * Fills the number list of ShowDetailsFragment from PhoneNumberEntry items, reusing row views
 * through a FragmentNumberViewHolder tag. Each row shows a number and its type. The free-call
 * marker, IMS button, SMS button and their dividers depend on SIP registration, on whether
 * CallManager lists the digits-only number as subscribed, and on the SMS flag of the SIP
 * configuration. Button and row listeners are rebuilt on every bind and refer back to this adapter
 * and its fragment.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.CallManager;
import com.elvalio.itelmobiledialer.data.PhoneNumberEntry;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import java.util.ArrayList;

final class FragmentNumberAdapter extends ArrayAdapter {
    final ShowDetailsFragment fragment;

    public FragmentNumberAdapter(ShowDetailsFragment fragment, Context context,
            ArrayList entries) {
        super(context, R.layout.phonebook_number_row, entries);
        this.fragment = fragment;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FragmentNumberViewHolder holder = null;

        if (convertView == null) {
            // The inflater comes from the fragment's activity, so the fragment must be attached
            // when rows are built.
            LayoutInflater inflater = LayoutInflater.from(this.fragment.getActivity());
            convertView = inflater.inflate(R.layout.phonebook_number_row, parent, false);

            holder = new FragmentNumberViewHolder();
            holder.numberView = (TextView) convertView.findViewById(R.id.number);
            holder.typeView = (TextView) convertView.findViewById(R.id.type);
            holder.callFreeView = (ImageView) convertView.findViewById(R.id.callfree);
            holder.smsButton = (ImageButton) convertView.findViewById(R.id.sms_button);
            holder.imsButton = (ImageButton) convertView.findViewById(R.id.ims_button);
            holder.firstDivider = convertView.findViewById(R.id.divider_one);
            holder.secondDivider = convertView.findViewById(R.id.divider_two);
            convertView.setTag(holder);
        } else
            holder = (FragmentNumberViewHolder) convertView.getTag();

        holder.number = ((PhoneNumberEntry) this
                .getItem(position)).number;
        holder.numberView
                .setText(((PhoneNumberEntry) this.getItem(position)).number);
        holder.typeView
                .setText(((PhoneNumberEntry) this.getItem(position)).type);
        holder.numberInfo = ((PhoneNumberEntry) this.getItem(position)).numberInfo;

        // Subscription is checked on digits only, so "+1 (555) 010-2000" is looked up as
        // "15550102000". The IMS button and the second divider are shown or hidden together with
        // the marker.
        if (SIPProvider.registered && CallManager.getInstance(
                this.fragment.getActivity()).isSubscribedNumber(holder.number.replaceAll("\\D", ""))) {
            holder.callFreeView.setImageResource(R.drawable.ic_phonebook_inaani);
            holder.imsButton.setVisibility(View.VISIBLE);
            holder.secondDivider.setVisibility(View.VISIBLE);
        } else {
            holder.callFreeView.setImageResource(R.drawable.ic_phonebook_transparent);
            holder.imsButton.setVisibility(View.GONE);
            holder.secondDivider.setVisibility(View.GONE);
        }

        // Only the visible case is set here, so when the condition fails a recycled row keeps
        // whatever visibility its SMS button and first divider already had.
        if (SIPProvider.registered && SIPProvider.getConfiguration().SMS) {
            holder.smsButton.setVisibility(View.VISIBLE);
            holder.firstDivider.setVisibility(View.VISIBLE);
        }
        // Each bind overwrites the fragment's phoneNumber with this row's digits, so the field
        // holds the number of the last row bound.
        this.fragment.phoneNumber = holder.number.replaceAll("\\D", "");
        // The listeners receive the adapter rather than the row, so they work from state reachable
        // through it and its fragment.
        holder.imsButton.setOnClickListener(new ImsButtonClickListener(this));
        holder.smsButton.setOnClickListener(new SmsButtonClickListener(this));
        convertView.setOnClickListener(new FragmentNumberRowClickListener(this));

        return convertView;
    }
}
