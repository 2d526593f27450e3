/*
 * Shows the phone book as a three-page ViewPager with tab labels above it. onCreateView builds the
 * pages in a fixed order (all contacts, contact view, favourites), so the page indexes 0, 1 and 2
 * used by onClick and onTabSelected hold only while that list order stays. Tab clicks move the
 * pager, and page changes go to a TabPageChangeListener built with this fragment. onTabSelected
 * refreshes a page only when the hosting activity also has a fragment with the details id.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import java.util.ArrayList;

/**
 * Tabbed phone book. Pager pages follow the order of the fragment list: all contacts 0, contact
 * view (subscribed numbers) 1, favourites 2.
 */
public class PhoneBookFrargment extends Fragment implements View.OnClickListener,TabSelectListener {
	
	View rootView;
	private TabPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private AllContactsTabFragment allFragment;
	private FavouritesTabFragment favouritesFragment;
	private ContactViewFragment contactViewFragment;
	TextView allTab;
	TextView subscribedNumbersTab;
	TextView favouritesTab;
	
	
	@Override
	public final void onTabSelected(int position) {
		
		
		// The refresh runs only when the activity's fragment manager finds a fragment with the
		// details id; with none found, selecting a tab changes nothing here.
		Fragment show = getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.showdetails_fragment);
		if(show != null)
		{	
			// Pages are fetched from the adapter by index, so these casts depend on the list order
			// in onCreateView. Page 2 refreshes the page-0 all-contacts fragment, and page 0 has
			// no branch.
			if(position == 1) {
				Log.d("Jdoe","From Contact View");
			((ContactViewFragment) pagerAdapter.instantiateItem(viewPager, 1)).refresh();
			}
			else if(position == 2) {
				Log.d("Jdoe","From Show Fav");
				((AllContactsTabFragment) pagerAdapter.instantiateItem(viewPager, 0)).refreshContacts();
			}
		}

	}
     
	
     @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	 rootView = inflater.inflate(R.layout.phonebook_main_rdx, container, false);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		allFragment = new AllContactsTabFragment();
		favouritesFragment = new FavouritesTabFragment();
		contactViewFragment = new ContactViewFragment();
		
		allTab = ((TextView)rootView.findViewById(R.id.all_tab));
		subscribedNumbersTab = ((TextView)rootView.findViewById(R.id.subscribed_numbers_tab));
		favouritesTab = ((TextView)rootView.findViewById(R.id.favourites_tab));
		
		// Insertion order fixes the page index: 0 all contacts, 1 contact view, 2 favourites.
		fragments.add(allFragment);
		fragments.add(contactViewFragment);
		fragments.add(favouritesFragment);
		pagerAdapter = new TabPagerAdapter(this, fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		allTab.setOnClickListener(this);
		subscribedNumbersTab.setOnClickListener(this);
		favouritesTab.setOnClickListener(this);
		
		
		// The starting highlight matches page 0: only the all-contacts indicator is visible and
		// only its label is white.
		rootView.findViewById(R.id.all_indicator).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.subscribed_indicator).setVisibility(View.INVISIBLE);
		rootView.findViewById(R.id.favourites_indicator).setVisibility(View.INVISIBLE);
		
		allTab.setTextColor(getResources().getColor(R.color.white));
		subscribedNumbersTab.setTextColor(getResources().getColor(R.color.black));
		favouritesTab.setTextColor(getResources().getColor(R.color.black));
		
		viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
		return rootView;
	}


	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	
	@Override
	public void onClick(View view) {
		Log.v("Tab id", view.getId()+"");
		// Each tab id maps to its page in the list built in onCreateView, so subscribed numbers
		// goes to page 1 and favourites to page 2; other ids are ignored.
		switch (view.getId()) {
		case R.id.all_tab:
			viewPager.setCurrentItem(0);
			break;
		case R.id.favourites_tab:
			viewPager.setCurrentItem(2);
			break;
		case R.id.subscribed_numbers_tab:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	
}
