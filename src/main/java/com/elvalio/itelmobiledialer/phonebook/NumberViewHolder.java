/*
 * Holds a row's views and the row's raw number; listeners take the number from the tag, not from
 * numberView.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.widget.ImageView;
import android.widget.TextView;

/** The views of a phone number row, and the number it shows. */
class NumberViewHolder {
	TextView numberView;
	TextView typeView;
	ImageView callFreeView;
	String number;
	String numberInfo;
}
