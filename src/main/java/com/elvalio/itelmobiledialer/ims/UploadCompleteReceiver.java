/*
 * Holds one image view. On any intent it decodes the own picture file named by
 * ProfilePictureLoader at full size and sets it; when that file is missing, decodeBitmap returns
 * null and the view is cleared.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

/**
 * Told "uploadComplete" once a profile picture is stored: shows the saved picture.
 */
final class UploadCompleteReceiver extends BroadcastReceiver {
	private final ImageView ownerImageView;

	UploadCompleteReceiver(ImageView ownerImageView) {
		this.ownerImageView = ownerImageView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ownerImageView.setImageBitmap(ProfilePictureLoader.decodeBitmap(
				ProfilePictureLoader.getProfilePictureFile(context, null).getAbsolutePath(), 0, 0));
	}
}
