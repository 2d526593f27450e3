package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

/**
 * Hosts the phone book list and the contact details. Back first closes the call options panel,
 * then leaves the details, and goes to the RootActivity parent when no details are showing.
 */
public class PhoneBookContainerActivity extends FragmentActivity implements DetailsCallback{

	
	private PhoneBookFrargment phonebookFragment;
	
	@Override
	public final void showDetails(Bundle data) {
		
		// Check if the detail frame is available.
		ShowDetailsFragment detailFragment = 
				(ShowDetailsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.showdetails_fragment);
		// An existing details fragment is refilled in place, so no new transaction is made for it.
		if(detailFragment != null) {
			detailFragment.showContactDetails(data);
		}
		else {
			//Container is being called first time.
			detailFragment = new ShowDetailsFragment();
			detailFragment.setArguments(data);
			
			// Add the fragment.
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			// The tag "showDetailsFragment" is what navigateBack and onBackPressed look up to tell
			// whether details are showing.
			trans.replace(R.id.fragment_container, detailFragment,"showDetailsFragment");
			trans.addToBackStack(null);
			trans.commit();
		}
	}

	/**
	 * This follows the same options-panel rule as onBackPressed. When no details are showing it
	 * does nothing, rather than passing Back to the parent.
	 */
	public final void navigateBack() {
		
		// Check if detail frame is available or not.
		if(getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) == null &&
				getSupportFragmentManager().findFragmentByTag("showDetailsFragment") == null) {			
			return;
		}
		
		// Handle option panel visibility change here.
		View options = findViewById(R.id.show_options_layout);
		ListView phoneNumber = (ListView) findViewById(R.id.phoneno);
		
		if(options!=null) {
			if(options.getVisibility() == View.VISIBLE) {
				options.setVisibility(View.GONE);
				phoneNumber.setClickable(true);
			}
			else {
				super.onBackPressed();
			}
		}
	}

	public final void returnToRoot() {
		// This assumes the activity runs embedded in a RootActivity. getParent() is null for an
		// activity that is not embedded.
		RootActivity parent = (RootActivity)getParent();
		parent.returnToRoot();
	}
	
	@Override
	public void onBackPressed() {
		// Check if detail frame is available or not.
		if(getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) == null &&
				getSupportFragmentManager().findFragmentByTag("showDetailsFragment") == null) {			
			
			// In single pane layout return Back event to Root activity.
			RootActivity parent = (RootActivity)getParent();
			parent.onChildBackPressed();
			return;
		}
		View options = findViewById(R.id.show_options_layout);
		ListView phoneNumber = (ListView) findViewById(R.id.phoneno);
		
		if(options!=null) {
			if(options.getVisibility() == View.VISIBLE) {
				options.setVisibility(View.GONE);
				phoneNumber.setClickable(true);
			}
			else {
				super.onBackPressed();
			}
			// Return here so the same Back press is not also passed to the parent.
			return;
		}
		
		// Without an options panel the Back event also goes to Root activity.
		RootActivity parent = (RootActivity)getParent();
		parent.onChildBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_book_container);
		
		// Check if this activity is running in SINGLE-PANE mode or TWO-PANE mode.
		if(findViewById(R.id.fragment_container) != null) {
			
			// Only add the fragment when not restoring from a saved state.
			if(savedInstanceState == null) 
			{
				// Create an instance of fragment to be placed.
				phonebookFragment = new PhoneBookFrargment();
				phonebookFragment.setArguments(getIntent().getExtras());
				// Add the fragment.
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, phonebookFragment).commit();
			}
			
		}
		else 
		{
			// Layouts without fragment_container hide the title view instead of adding the list
			// fragment.
			View title = findViewById(R.id.title);
			title.setVisibility(View.GONE);
		}
	}

}
