/*
 * Toggles in three steps: it asks ContactUtils.isFavourite with the id as a string and writes the
 * opposite STARRED value, 0 or 1, to the contact's row. Only then does the activity call
 * updateFavouriteState. The update runs on the calling thread and has returned before the refresh,
 * so the refresh sees the new value.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract.Contacts;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactUtils;

/** Stars the details screen's contact, or unstars it when it is starred. */
final class FavButtonClickListener implements View.OnClickListener {
	private final ShowDetailsActivity activity;

	FavButtonClickListener(ShowDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ContentValues values = new ContentValues();
		values.put(Contacts.STARRED, ContactUtils.isFavourite(activity, "" + activity.contactId) ? 0 : 1);
		activity.getContentResolver().update(
				ContentUris.withAppendedId(Contacts.CONTENT_URI, activity.contactId), values, null, null);
		activity.updateFavouriteState();
	}
}
