/*
 * Fields only, with no behaviour; the code that binds a contact row fills and reads these views
 * and the isSectionStart flag.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The views of a phone book contact row. */
final class ContactViewHolder {
	TextView nameView;
	ImageView callFreeView;
	ImageView photoView;
	TextView headerView;
	LinearLayout contentLayout;
	LinearLayout headLayout;
	boolean isSectionStart;
}
