/*
 * Binds a list of PhoneNumberEntry items to phonebook_number_row views for ShowDetailsActivity.
 * getView reuses recycled rows through the NumberViewHolder kept in each view's tag. It copies the
 * entry's number, type and numberInfo into that holder and attaches a NumberRowClickListener,
 * which later reads the holder back from the tapped row.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.PhoneNumberEntry;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import java.util.ArrayList;

final class ActivityNumberAdapter extends ArrayAdapter {
    final ShowDetailsActivity activity;

    public ActivityNumberAdapter(ShowDetailsActivity activity, Context context,
            ArrayList entries) {
        // The layout id given to the superclass only matters to ArrayAdapter's own getView, which
        // is overridden here. Every entry must be a PhoneNumberEntry, because getView casts each
        // item.
        super(context, R.layout.phonebook_number_row, entries);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        NumberViewHolder holder = null;

        // A row is inflated only when the list offers no recycled view. With attachToRoot false,
        // the ListView adds the row itself.
        if (convertView == null) {
            LayoutInflater inflater = this.activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.phonebook_number_row, parent, false);

            holder = new NumberViewHolder();
            holder.numberView = (TextView) convertView.findViewById(R.id.number);
            holder.typeView = (TextView) convertView.findViewById(R.id.type);
            holder.callFreeView = (ImageView) convertView.findViewById(R.id.callfree);
            convertView.setTag(holder);
        } else
            holder = (NumberViewHolder) convertView.getTag();

        // The number and numberInfo are stored on the holder because the click listener only
        // receives the row view and finds the tapped number through its tag.
        holder.number = ((PhoneNumberEntry) this
                .getItem(position)).number;
        holder.numberView
                .setText(((PhoneNumberEntry) this.getItem(position)).number);
        holder.typeView
                .setText(((PhoneNumberEntry) this.getItem(position)).type);
        holder.numberInfo = ((PhoneNumberEntry) this.getItem(position)).numberInfo;

        convertView.setOnClickListener(new NumberRowClickListener(this));

        return convertView;
    }
}
