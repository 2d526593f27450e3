/*
 * Tracks touches on the alphabetical side index of AllContactsTabFragment. It records each touch
 * position in static fields and shows a pressed background while the finger is down or moving. It
 * then asks the fragment to display the matching item, and on release it hides the letter view and
 * restores the normal background.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

final class SideIndexTouchListener implements View.OnTouchListener {
    final AllContactsTabFragment owner;

    SideIndexTouchListener(AllContactsTabFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The coordinates are written first, so they hold this event's position before
        // displayListItem runs.
        AllContactsTabFragment.sideIndexX = event.getX();
        AllContactsTabFragment.sideIndexY = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE)
            this.owner.sideIndex.setBackgroundResource(R.drawable.phonebook_sideindex_pressed);
        this.owner.displayListItem();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.owner.indexLetterView.setVisibility(View.INVISIBLE);
            this.owner.sideIndex.setBackgroundResource(R.drawable.phonebook_sideindex_normal);
        }
        // The gesture detector's result becomes the return value; if it returns false for
        // ACTION_DOWN, the view gets no further events of that gesture.
        return this.owner.gestureDetector.onTouchEvent(event);
    }
}
