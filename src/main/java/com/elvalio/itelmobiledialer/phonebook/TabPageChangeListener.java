/*
 * Keeps the three tab headers of PhoneBookFrargment in step with the ViewPager. On each page
 * selection it shows the indicator under the selected tab, hides the other two, and colours the
 * selected tab's text white and the others black. Scroll progress is ignored, and when scrolling
 * settles a visible scroll_text view is hidden.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final PhoneBookFrargment fragment;

    TabPageChangeListener(PhoneBookFrargment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onPageSelected(int pos) {
        // Page 0 is the all tab, 1 is subscribed numbers and 2 is favourites; any other index
        // changes nothing. For example, selecting page 1 shows subscribed_indicator and turns
        // subscribedNumbersTab white.
        switch (pos) {
            case 0:
                this.fragment.rootView.findViewById(R.id.all_indicator).setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the space of the hidden indicators, so the tab
                // row does not shift.
                this.fragment.rootView.findViewById(R.id.subscribed_indicator).setVisibility(View.INVISIBLE);
                this.fragment.rootView.findViewById(R.id.favourites_indicator).setVisibility(View.INVISIBLE);
                // Each case sets all three indicators and all three colours, so the result does
                // not depend on which tab was selected before.
                this.fragment.allTab.setTextColor(this.fragment.getResources().getColor(R.color.white));
                this.fragment.subscribedNumbersTab.setTextColor(this.fragment.getResources().getColor(R.color.black));
                this.fragment.favouritesTab.setTextColor(this.fragment.getResources().getColor(R.color.black));
                break;
            case 1:
                this.fragment.rootView.findViewById(R.id.all_indicator).setVisibility(View.INVISIBLE);
                this.fragment.rootView.findViewById(R.id.subscribed_indicator).setVisibility(View.VISIBLE);
                this.fragment.rootView.findViewById(R.id.favourites_indicator).setVisibility(View.INVISIBLE);
                this.fragment.allTab.setTextColor(this.fragment.getResources().getColor(R.color.black));
                this.fragment.subscribedNumbersTab.setTextColor(this.fragment.getResources().getColor(R.color.white));
                this.fragment.favouritesTab.setTextColor(this.fragment.getResources().getColor(R.color.black));
                break;
            case 2:
                this.fragment.rootView.findViewById(R.id.all_indicator).setVisibility(View.INVISIBLE);
                this.fragment.rootView.findViewById(R.id.subscribed_indicator).setVisibility(View.INVISIBLE);
                this.fragment.rootView.findViewById(R.id.favourites_indicator).setVisibility(View.VISIBLE);
                this.fragment.allTab.setTextColor(this.fragment.getResources().getColor(R.color.black));
                this.fragment.subscribedNumbersTab.setTextColor(this.fragment.getResources().getColor(R.color.black));
                this.fragment.favouritesTab.setTextColor(this.fragment.getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * Left empty because the headers change only when a selection completes, not while the user
     * drags.
     */
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Only the idle state is handled: scroll_text is hidden if it is present and visible.
        // Other states leave it as it is.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                View scrollText = this.fragment.rootView.findViewById(R.id.scroll_text);
                if (scrollText != null && scrollText.getVisibility() == View.VISIBLE)
                    scrollText.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
