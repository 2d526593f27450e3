/*
 * Keeps the child views of one picker row, so a recycled row can be bound again without looking up
 * its views.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of a row of the IMS contact picker. */
final class ContactRowHolder {
	TextView name;
	ImageView state;
	TextView status;
	TextView notification;
	ImageView contactImage;
	CheckBox checkBox;
}
