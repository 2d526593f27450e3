/*
 * Passes its fragment to the static ImsStatusFragment.openImageChooser, which starts the picking;
 * the tapped view is ignored.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Opens the choice of camera apps and the gallery for a new profile picture. */
final class UploadImageClickListener implements View.OnClickListener {
	private final ImsStatusFragment fragment;

	UploadImageClickListener(ImsStatusFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		ImsStatusFragment.openImageChooser(fragment);
	}
}
