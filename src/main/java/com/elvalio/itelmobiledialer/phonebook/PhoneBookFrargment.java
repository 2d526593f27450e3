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
 * Tabbed phone book. Pager pages follow the order of the fragment list: all contacts 0, favourites
 * 1, contact view 2.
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
		
		
		// Other pages are refreshed only while showdetails_fragment holds a fragment. Otherwise
		// selecting a tab changes nothing here.
		Fragment show = (ShowDetailsFragment) k().c()
				.a(R.id.showdetails_fragment);
		if(show != null)
		{	
			if(position == 1) {
				Log.d("Jdoe","From Contact View");
			((ContactViewFragment) pagerAdapter.a(viewPager, 1)).refresh();
			}
			else if(position == 2) {
				Log.d("Jdoe","From Show Fav");
				((AllContactsTabFragment) pagerAdapter.a(viewPager, 0)).refreshContacts();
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
		
		// Adding order fixes the page indexes that onClick and onTabSelected use. Reordering these
		// lines changes which tab opens which page.
		fragments.add(allFragment);
		fragments.add(favouritesFragment);
		fragments.add(contactViewFragment);
		pagerAdapter = new TabPagerAdapter(this, fragments);
		viewPager.a(pagerAdapter);
		viewPager.a(0);
		allTab.setOnClickListener(this);
		subscribedNumbersTab.setOnClickListener(this);
		favouritesTab.setOnClickListener(this);
		viewPager.c();
		
		
		// Indicators and text colours start in the page 0 state: the all tab is white with its
		// indicator shown, and the others are black and hidden.
		rootView.findViewById(R.id.all_indicator).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.subscribed_indicator).setVisibility(View.INVISIBLE);
		rootView.findViewById(R.id.favourites_indicator).setVisibility(View.INVISIBLE);
		
		allTab.setTextColor(l().getColor(R.color.white));
		subscribedNumbersTab.setTextColor(l().getColor(R.color.black));
		favouritesTab.setTextColor(l().getColor(R.color.black));
		
		viewPager.a(new TabPageChangeListener(this));
		return rootView;
	}


	
	@Override
	public final void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		
	}
	
	
	@Override
	public void onClick(View view) {
		Log.v("Tab id", view.getId()+"");
		// The favourites tab goes to page 2 and the subscribed numbers tab to page 1. This is not
		// the order the tabs are declared in.
		switch (view.getId()) {
		case R.id.all_tab:
			viewPager.a(0);
			break;
		case R.id.favourites_tab:
			viewPager.a(2);
			break;
		case R.id.subscribed_numbers_tab:
			viewPager.a(1);
			break;
		default:
			break;
		}
	}
	
}
