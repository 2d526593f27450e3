/*
 * Sets a row's contact image for one phone number, fetching the photo only once per number and
 * caching it in the adapter's photoCache, where a stored null marks a number with no photo. Later
 * rows with the same number reuse the cached entry.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

// Depends upon CallLogAdapter
 
final class PhotoLookupTask implements Runnable {
	final CallLogAdapter adapter;
	private final String number;
	private final CallLogViewHolder holder;

	PhotoLookupTask(CallLogAdapter adapter, String number,
			CallLogViewHolder holder) {
		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}

	@Override
	public void run() {
		Bitmap photo = null;
		if (!adapter.photoCache.containsKey(number)) {
			photo = ContactUtils.getContactPhoto(
					this.adapter.fragment.getActivity(), number);
			adapter.photoCache.put(number, photo);

		} else {
			photo = (Bitmap) this.adapter.photoCache.get(number);
		}
		// A missing photo falls back to the no-image drawable, so the image view is always
		// replaced rather than left as it was.
		if (photo == null) {
			holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
		} else {
			holder.contactImage.setImageBitmap(photo);
		}

	}
}
