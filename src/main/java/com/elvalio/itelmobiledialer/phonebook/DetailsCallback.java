/*
 * Implemented by the phone book's activity; the row and list taps cast it to this type.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/** Shows a contact's details; the bundle holds "name" and "_id". */
public interface DetailsCallback {
	void showDetails(Bundle data);
}
