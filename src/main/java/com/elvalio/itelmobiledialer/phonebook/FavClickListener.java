/*
 * Toggles as FavButtonClickListener does, for a ShowDetailsFragment. The fragment's activity is
 * the context for isFavourite and for the update. STARRED becomes 1 when the contact is not
 * starred and 0 when it is, and updateFavouriteIcon runs only after the write has returned.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Contacts;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactUtils;

/** Stars the details pane's contact, or unstars it when it is starred. */
final class FavClickListener implements View.OnClickListener {
	private final ShowDetailsFragment fragment;

	FavClickListener(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Context context = fragment.getActivity();
		ContentValues values = new ContentValues();
		values.put(Contacts.STARRED, ContactUtils.isFavourite(context, "" + fragment.contactId) ? 0 : 1);
		context.getContentResolver().update(
				ContentUris.withAppendedId(Contacts.CONTENT_URI, fragment.contactId), values, null, null);
		fragment.updateFavouriteIcon();
	}
}
