/*
 * Looks up the contact photo for one call's number and sets it on that row's image view, using the
 * adapter's photoCache so each number is queried once, including misses.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

final class ContactPhotoLoader implements Runnable {
	private final String number;
	private final ViewHolder viewHolder;
	final CallLogAdapter2 adapter;
	
	ContactPhotoLoader(CallLogAdapter2 adapter, String number, ViewHolder viewHolder) {
		this.adapter = adapter;
		this.number = number;
		this.viewHolder = viewHolder;
	}
	@Override
	public void run() {
		Bitmap image;
		// containsKey rather than a null check, so a cached null counts as a hit and is not
		// queried again.
		if (!adapter.photoCache.containsKey(number)) {
			image = ContactUtils
					.getContactPhoto(adapter.fragment.getActivity(), number);
			adapter.photoCache.put(number, image);
		} else {
			image = (Bitmap) adapter.photoCache.get(number);
		}

		if (image == null) {// setting default image, if no contact image found
			viewHolder.contactImage
					.setImageResource(R.drawable.pic_phonebook_no_image);
		} else {
			viewHolder.contactImage.setImageBitmap(image);
		}
	}
}
