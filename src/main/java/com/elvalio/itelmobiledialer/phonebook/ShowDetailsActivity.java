/*
 * Shows one contact's details in a full activity: the name, phone numbers, a favourite star and a
 * header photo scaled to the screen width and cropped around its middle. The contact comes from
 * the intent extras name, _id and lookup, and onCreate loads the photo, the numbers and the
 * favourite state through ContactUtils. The call, SMS and IMS buttons in a hidden options panel
 * send the digits-only number to the dialer by local broadcast and then close the activity. A
 * DialpadReceiver is registered in onCreate and unregistered in onDestroy. Scroll gestures enlarge
 * the visible band of the photo, and lifting the finger restores the first crop.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.Contacts;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ShowDetailsActivity extends Activity implements
		GestureDetector.OnGestureListener, View.OnClickListener {
	private ImageButton favButton = null;
	private String displayName = null;
	private String lookupKey = null;
	Long contactId = null;
	String phoneNumber = "";
	LinearLayout optionsLayout = null;
	private LinearLayout detailsLayout = null;
	private ImageButton callButton = null;
	private ImageButton smsButton = null;
	private ImageButton imsButton = null;
	private ImageView contactImage;
	private Bitmap contactBitmap = null;
	private Bitmap croppedBitmap = null;
	private float screenWidth;
	private float screenHeight;
	private GestureDetector gestureDetector;
	private int imageOffset;
	private float imageScaledHeight;
	private boolean scrolled = false;
	ListView phoneNumberList;
	private Handler handler;
	/**
	 * Scales by densityDpi / 160, the baseline density; for example, 160 dp on a 320 dpi screen
	 * gives 320 px. Results below 1 are raised to 1, so a size never becomes zero.
	 */
	private static float dpToPixels(float dp, Context ctx) {
		float retValue = dp * (ctx.getResources().getDisplayMetrics().densityDpi / 160f);
		if (retValue < 1) {
			return 1;
		}
		return retValue;
	}

	// Checks if it is favourite or not and sets the icon
	final void updateFavouriteState() {
		// A failed lookup is only logged, so the star falls back to the off state.
		boolean isFavourite = false;
		try {
			isFavourite = ContactUtils
					.isFavourite(ShowDetailsActivity.this, "" + contactId);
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
		// The action name is the extra's key and the number is its value. LocalBroadcastManager
		// delivers it only inside this app's process.
		Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		i.putExtra(action, number);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open options panel and re-enables clicks on the number list; only
		// when the panel is hidden does Back leave the activity.
		if (optionsLayout.getVisibility() == View.VISIBLE) {
			optionsLayout.setVisibility(View.GONE);
			phoneNumberList.setClickable(true);
		} else
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		// Removes every non-digit, so "+1 (555) 010-0000" becomes "15550100000".
		phoneNumber = phoneNumber.replaceAll("\\D", "");
		// The call, SMS and IMS actions close this activity after broadcasting. Edit keeps it open
		// and starts the contacts editor for the URI built from contactId.
		switch (v.getId()) {
		case R.id.call_button:
			sendDialerIntent("startcall", phoneNumber);
			finish();
			Log.d("Call", phoneNumber);
			break;
		case R.id.sms_button:
			sendDialerIntent("startsms", phoneNumber);
			finish();
			Log.d("Call", phoneNumber);
			break;
		case R.id.ims_button:
			sendDialerIntent("startims", phoneNumber);
			finish();
			Log.d("Call", phoneNumber);
			break;
		case R.id.edit:
			startActivity(new Intent(Intent.ACTION_EDIT,
					ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId)));
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook_show_details);
		handler = new Handler(this.getMainLooper());
		// Getting data from previous Activity

		displayName = getIntent().getStringExtra("name");
		// Becomes -1 when the extra is missing, and later lookups then use the string "-1".
		contactId = getIntent().getLongExtra("_id", -1);
		lookupKey = getIntent().getStringExtra("lookup");

		/*
		 * Getting the image dimensions set for corresponding resolution set
		 * favourite button to starred or unstarred and displays appropriate
		 * image and scaling. also set image on scroll listener
		 */
		// Assigning interactive elements

		/* Locating Options Layout */
		optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);

		callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);

		smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);

		imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);

		// The options panel starts hidden; onBackPressed uses this visibility to choose between
		// closing the panel and leaving.
		optionsLayout.setVisibility(View.GONE);

		/* Locating Other Elements */
		detailsLayout = (LinearLayout) findViewById(R.id.show_details);

		// listen to Dialer broadcasts
		LocalBroadcastManager.getInstance(this).registerReceiver(
				dialpadReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));


		// Assigning favourite button and setting on click listener

		favButton = (ImageButton) findViewById(R.id.fav);
		favButton.setOnClickListener(new FavButtonClickListener(this));
		findViewById(R.id.edit).setOnClickListener(this);
		// favButton must be assigned before this call, because the call sets its background.
		updateFavouriteState();

		// set the number data
		ArrayList phoneNumbers = ContactUtils
				.getPhoneNumbers(this, "" + contactId);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// Display.getSize needs API 13 (HONEYCOMB_MR2); older devices use getWidth and getHeight
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}

		gestureDetector = new GestureDetector(this, this);

		// Setting Image
		contactImage = (ImageView) findViewById(R.id.contact_image);
		contactImage.setMinimumHeight((int) dpToPixels(160, this));
		Uri uri = ContactUtils.getContactPhotoUri(this, contactId);
		BufferedInputStream buf = null;
		// Both a missing photo URI and a photo that decodes to null fall back to the no-image
		// drawable, so contactBitmap is non-null below.
		if (uri == null) {
			contactBitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.pic_phonebook_no_image);
		} else {
			try {
				buf = new BufferedInputStream(
						getContentResolver().openInputStream(uri));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			contactBitmap = ContactUtils.decodePhoto(buf);
			if (contactBitmap == null) {
				contactBitmap = BitmapFactory.decodeResource(
						this.getResources(), R.drawable.pic_phonebook_no_image);
			}
		}

		// A bitmap narrower than the screen is scaled up and keeps its aspect ratio; for example,
		// 240x320 on a 480 px wide screen gives wScale 2 and a height of 640. A wider bitmap keeps
		// wScale 1, so its height stays the same while its width is set to the screen width.
		float wScale = 1.0f;
		if (contactBitmap.getWidth() < screenWidth) {
			wScale = screenWidth / (float) contactBitmap.getWidth();
		}
		imageScaledHeight = wScale * (float) contactBitmap.getHeight();
		contactBitmap = Bitmap.createScaledBitmap(contactBitmap,
				(int) screenWidth, (int) imageScaledHeight, false);
		// Equal bands are trimmed from the top and bottom so about 160 dp stays visible. For
		// example, a height of 640 with 160 dp = 320 px gives an offset of 160 and a 320 px crop.
		// Photos shorter than 160 dp would give a negative offset, which is clamped to 0.
		imageOffset = (int) ((imageScaledHeight - dpToPixels(160, this)) / 2.0f);
		if (imageOffset <= 0)
			imageOffset = 0;
		croppedBitmap = Bitmap.createBitmap(contactBitmap, 0, imageOffset,
				contactBitmap.getWidth(), contactBitmap.getHeight()
						- (imageOffset * 2));
		contactImage.setImageBitmap(croppedBitmap);

		// Assigning and filling of the text views
		TextView contactName = (TextView) findViewById(R.id.display_name);
		phoneNumberList = (ListView) findViewById(R.id.phoneno);

		// Put the name and phone no into the text views
		contactName.setText(displayName);
		phoneNumberList.setAdapter(new ActivityNumberAdapter(this,this, phoneNumbers));

	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver added in onCreate, so it does not keep the activity reachable
		// after destruction.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
		super.onDestroy();
	}


	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with activityLeaving in onUserLeaveHint to report when this screen is in the
		// foreground.
		ForegroundTracker.activityResumed();
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		scrolled = true;
		// Each scroll event with negative distanceY lowers the offset by one 5 dp step, showing 5
		// dp more at the top and at the bottom. Once the offset is below one step, nothing
		// changes, so the offset never goes negative and the crop stays inside the scaled bitmap.
		int minimumOffset = (int) dpToPixels(5f, this);
		if (distanceY < 0) {
			if (imageOffset < minimumOffset)
				return true;
			imageOffset -= minimumOffset;
			contactImage.setImageBitmap(Bitmap.createBitmap(contactBitmap, 0,
					imageOffset, contactBitmap.getWidth(),
					contactBitmap.getHeight() - (imageOffset * 2)));
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// When a scrolled gesture ends, the offset is recomputed with the formula used in onCreate
		// and the first crop is shown again. The event still reaches the gesture detector
		// afterwards.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Log.d("Debug", "on Up");
			if (scrolled) {
				scrolled = false;
				imageOffset = (int) ((imageScaledHeight - dpToPixels(160, this)) / 2.0f);
				contactImage.setImageBitmap(croppedBitmap);
			}
		}

		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		ForegroundTracker.activityLeaving();
	}

	/**
	 * Field initializers run when the object is built, before onCreate, so the receiver already
	 * exists when onCreate registers it.
	 */
	private BroadcastReceiver dialpadReceiver = new DialpadReceiver(this);

}
