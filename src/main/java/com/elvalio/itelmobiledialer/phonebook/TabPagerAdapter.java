/*
 * Looks up each page's fragment under the tag "android:switcher:" + the viewPager id + ":" +
 * position, for as many positions as there are fragments. All fragments found are detached in a
 * single transaction. With three fragments, positions 0 to 2 are looked up, and positions with no
 * fragment yet, as on the first showing, are skipped.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elvalio.itelmobiledialer.calllog.CallLogPagerAdapter;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import java.util.List;

/**
 * Pages the phone book's tabs in the order they are listed. The pages live in the activity's
 * fragment manager and outlast a view of the phone book (when the details replace it), so the
 * pages of the earlier view are detached first: the new pager attaches them again and they build
 * their views afresh in it.
 */
final class TabPagerAdapter extends CallLogPagerAdapter {

	TabPagerAdapter(Fragment phonebook, List fragments) {
		super(phonebook.getFragmentManager(), fragments);
		FragmentManager manager = phonebook.getFragmentManager();
		FragmentTransaction detaching = manager.beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment old = manager.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
			if (old != null) {
				detaching.detach(old);
			}
		}
		detaching.commit();
	}
}
