/*
 * Caches one row's views so they are looked up once per row view rather than on every bind.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The views of one CallLogAdapter row and the id of the call it shows. */
final class CallLogViewHolder {
	CheckBox selectCheckBox;
	LinearLayout logItem, headerSpec;
	boolean isNewDate;
	TextView headerText, nameText, numberText, timeText, durationText;
	ImageView typeIcon, contactImage;
	/**
	 * The call id that ItemCheckedChangeListener adds to or removes from the selection.
	 */
	long id;
}
