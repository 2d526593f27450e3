/*
 * Adds the action buttons and dividers to the fields of NumberViewHolder, so one holder serves as
 * the row tag that the button listeners read.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;
import android.widget.ImageButton;

/** A phone number row of the details pane, with its SMS and IMS buttons. */
final class FragmentNumberViewHolder extends NumberViewHolder {
	ImageButton smsButton;
	ImageButton imsButton;
	View firstDivider;
	View secondDivider;
}
