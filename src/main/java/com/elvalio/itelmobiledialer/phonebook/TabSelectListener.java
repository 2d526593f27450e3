/*
 * Callback given the selected page's zero-based index, in the order the pager lists its pages.
 */
package com.elvalio.itelmobiledialer.phonebook;

/** Told which phone book page was selected. */
public interface TabSelectListener {
	void onTabSelected(int position);
}
