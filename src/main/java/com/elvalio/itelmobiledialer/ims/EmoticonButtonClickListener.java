/*
 * Toggles the emoticon pad. The new state is worked out from the pad's current visibility and
 * stored in emoPadShown, so the flag follows the view even if the pad was hidden elsewhere.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Shows or hides the emoticon pad. */
final class EmoticonButtonClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	EmoticonButtonClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.emoPadShown = activity.emoPad.getVisibility() != View.VISIBLE;
		activity.emoPad.setVisibility(activity.emoPadShown ? View.VISIBLE : View.GONE);
	}
}
