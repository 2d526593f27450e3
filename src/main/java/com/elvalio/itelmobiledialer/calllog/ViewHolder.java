/*
 * Caches one missed call row's views so they are looked up once per row view.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The views of one CallLogAdapter2 row and the id of the call it shows. */
final class ViewHolder {
	CheckBox checkBox;
	LinearLayout logItem, headerSpec;
	boolean showHeader;
	TextView headerText, nameText, numberText, timeText, durationText;
	ImageView typeIcon, contactImage;
	/**
	 * The call id that ItemCheckedChangeListener adds to or removes from the selection.
	 */
	long callId;
}
