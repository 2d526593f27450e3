/*
 * Serves a fixed list of fragments to a ViewPager, position for position.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** Pages a screen's fragments in the order they are listed. */
public class CallLogPagerAdapter extends FragmentPagerAdapter {
	private final List fragments;

	public CallLogPagerAdapter(FragmentManager manager, List fragments) {
		super(manager);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Every element must be a Fragment. The pager adapter calls this only when it has no
		// fragment for the position yet.
		return (Fragment) fragments.get(position);
	}

	@Override
	public int getCount() {
		// The pager has as many pages as listed fragments.
		return fragments.size();
	}
}
