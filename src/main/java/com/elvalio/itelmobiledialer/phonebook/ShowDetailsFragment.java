package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import java.util.ArrayList;

/**
 * Details pane for one contact, refilled in place by showContactDetails. The current contact
 * bundle is kept in arguments and saved under "dataKey" so it can be restored.
 */
public class ShowDetailsFragment extends Fragment implements View.OnClickListener {
	private ImageButton favButton = null;
	private ImageButton editButton = null;
	private String displayName = null;
	private Bundle arguments;
	// Keeps track if we are showing empty data view
	public static boolean noDataShown = false;

	Long contactId = null;
	String phoneNumber = "";
	ParallaxScrollView scrollView;
	private LinearLayout optionsLayout = null;
	private ImageButton callButton = null;
	private ImageButton smsButton = null;
	private ImageButton imsButton = null;
	private ImageView contactImage;
	private Bitmap contactBitmap = null;
	/**
	 * Static, so it is shared by every instance and stays true once any instance has been refilled
	 * through showContactDetails.
	 */
	public static boolean fromContainer = false;
	private ListView phoneNumberList;
	private View rootView;
	private TextView displayNameView;
	private Handler handler;

	// Checks if it is favourite or not and sets the icon
	final void updateFavouriteIcon() {
		boolean isFavourite = false;
		try {
			isFavourite = ContactUtils.isFavourite(getActivity(), "" + contactId);
		} catch (Exception e) {
			Log.e("ShowDetailsActivity",
					"Could not load favourite data. cause (" + e.getMessage() + ")");
		}
		if (isFavourite) {
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		} else {
			favButton
					.setBackgroundResource(android.R.drawable.btn_star_big_off);
		}
	}

	// Sends data from view to Dialer
	private void sendDialerIntent(String action, String number) {
		Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		i.putExtra(action, number);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
	}

	/**
	 * Loads the contact photo and hands the image view to the parallax scroll
	 * view.
	 */
	private void loadContactImage() {
		// Above API 14 the photo comes from getContactPhoto. At API 14 and below it comes from
		// getContactPhotoLegacy.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) // API level 15 and above
		{
			contactBitmap = ContactUtils.getContactPhoto(getActivity(), contactId);
		} else // API level 14 and below
		{
			contactBitmap = ContactUtils.getContactPhotoLegacy(getActivity(), contactId);
		}
		// A contact without a photo shows the no-image drawable, not the previous contact's photo.
		if (contactBitmap != null)
			contactImage.setImageBitmap(contactBitmap);
		else
			contactImage.setImageResource(R.drawable.pic_phonebook_no_image);

		// Find the scroll view if it has not been found yet
		if (scrollView == null) {
			scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
		}
		// The parallax image is set again after every load, so each new contact is bound to the
		// scroll view.
		scrollView.setParallaxImage(contactImage);
	}

	public void onCall(View v) {

	}

	public void onChat(View v) {

	}

	@Override
	public void onClick(View v) {
		// Every non-digit is removed, a leading + included, before the number is sent to the
		// dialer.
		phoneNumber = phoneNumber.replaceAll("\\D", "");
		switch (v.getId()) {
		case R.id.call_button:
			sendDialerIntent("startcall", phoneNumber);
			Log.d("Call", phoneNumber);
			break;
		case R.id.sms_button:
			sendDialerIntent("startsms", phoneNumber);
			Log.d("Call", phoneNumber);
			break;
		case R.id.ims_button:
			sendDialerIntent("startims", phoneNumber);
			Log.d("Call", phoneNumber);
			break;
		}

		// After every click we must hide the options
		optionsLayout.setVisibility(View.GONE);
	}

	public void onSMS(View v) {

	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.phonebook_show_details,
				container, false);
		Bundle data = null;

		// Use the saved instance state if it holds a contact, which may be a later one than the
		// arguments, else the arguments.
		if (savedInstanceState != null && savedInstanceState.containsKey("dataKey")) {
			data = savedInstanceState.getBundle("dataKey");
		} else if (getArguments() != null) {
			data = getArguments();
		}

		// With no bundle from either source, the name, id, photo, favourite state and numbers stay
		// unset, and only the empty layout with its buttons is built.
		if (data == null)
			noDataShown = true;
		else
			noDataShown = false;

		if (!noDataShown) {
			arguments = data;

			displayName = arguments.getString("name");
			// A missing "_id" gives -1.
			contactId = arguments.getLong("_id", -1);
		}

		handler = new Handler(getActivity().getMainLooper());

		optionsLayout = (LinearLayout) rootView
				.findViewById(R.id.show_options_layout);
		callButton = (ImageButton) optionsLayout
				.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);

		// Hide the call options.
		optionsLayout.setVisibility(View.GONE);

		// listen to Dialer broadcasts
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				dialpadReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		// Assigning text views
		displayNameView = (TextView) rootView
				.findViewById(R.id.display_name);
		phoneNumberList = (ListView) rootView.findViewById(R.id.phoneno);

		favButton = (ImageButton) rootView.findViewById(R.id.fav);
		editButton = (ImageButton) rootView.findViewById(R.id.edit);
		favButton.setOnClickListener(new FavClickListener(this));
		editButton.setOnClickListener(new EditClickListener(this));
		contactImage = (ImageView) rootView.findViewById(R.id.contact_image);

		// The photo lookup needs contactId, so it runs only when data exists.
		if (!noDataShown) {
			scrollView = (ParallaxScrollView) rootView
					.findViewById(R.id.scrollView);
			loadContactImage();
		}

		if (!noDataShown) {
			updateFavouriteIcon();

			// set the number data
			ArrayList phoneNumbers = ContactUtils.getPhoneNumbers(getActivity(),
					"" + contactId);

			// Put the name and phone no into the text views
			displayNameView.setText(displayName);
			phoneNumberList.setAdapter(new FragmentNumberAdapter(this,
					getActivity(), phoneNumbers));
		}
		return rootView;
	}

	// Save the contact data so the fragment can be restored.

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Store contact info
		if (arguments != null) {
			// Nothing is saved until a contact has been shown. An empty fragment therefore
			// restores empty again.
			outState.putBundle("dataKey", arguments);
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	// Callback method to change the content of this fragment showing contact
	// details
	public final void showContactDetails(Bundle data) {
		// Needs a non-null bundle and a view already built by onCreateView, because it writes
		// straight to the views found there.
		fromContainer = true;
		// Replacing arguments makes onSaveInstanceState save this contact rather than the first one shown.
		arguments = data;

		displayName = arguments.getString("name");
		contactId = arguments.getLong("_id", -1);

		updateFavouriteIcon();

		// set the number data
		ArrayList phoneNumbers = ContactUtils.getPhoneNumbers(getActivity(),
				"" + contactId);

		// Put the name and phone no into the text views
		displayNameView.setText(displayName);
		phoneNumberList.setAdapter(new FragmentNumberAdapter(this,
				getActivity(), phoneNumbers));

		loadContactImage();
	}

	/* Receiver to get Action from the dialer */
	private BroadcastReceiver dialpadReceiver = new DetailsDialpadReceiver(this);

	@Override
	public final void onPause() {
		super.onPause();
		ForegroundTracker.activityResumed();
	}

	// Unregister the dialer receiver
	@Override
	public final void onDestroyView() {
		// This releases the receiver registered in onCreateView.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dialpadReceiver);
		super.onDestroyView();
	}
}
