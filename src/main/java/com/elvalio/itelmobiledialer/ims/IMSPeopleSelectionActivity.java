/*
 * Contact picker screen. It sets up an ImageFetcher with a placeholder picture and a disk cache,
 * fills an ImsContactAdapter from CallManager, and on the done click returns the adapter's
 * selection with the typed group name. The fetcher is made before the adapter, which is given this
 * activity, so the fetcher exists before any row is bound. The fetcher's cache is closed in
 * onDestroy.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.asyncloading.ImageCacheParams;
import com.elvalio.itelmobiledialer.asyncloading.ImageFetcher;
import com.elvalio.itelmobiledialer.data.CallManager;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The IMS contact picker: lists the app's IMS contacts, or the numbers given as "numbers", and
 * returns the ticked ones as "selectednumbers" with the name typed as "groupname".
 */
public class IMSPeopleSelectionActivity extends FragmentActivity {

	/** Numbers whose picture has changed: the next load fetches a fresh copy. */
	public static final Set pendingImageUpdates = Collections.synchronizedSet(new HashSet());

	ImageFetcher mImageFetcher;
	private ImsContactAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_people_selection);
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.setPlaceholderBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.pic_phonebook_no_image));
		// The cache lives in a pictures folder under the app's cache directory.
		mImageFetcher.initCache(getSupportFragmentManager(),
				new ImageCacheParams(new File(getCacheDir(), "pictures"), 2048));
		adapter = new ImsContactAdapter(this);
		((ListView) findViewById(R.id.contact_list)).setAdapter(adapter);
		// The "numbers" extra is passed through as given, or as null when the caller set none.
		adapter.swapCursor(CallManager.getInstance(this).getImsContacts(
				getIntent().getStringArrayExtra("numbers")));
	}

	/** Done: returns the ticked numbers. */
	public void onClick(View view) {
		Intent result = new Intent();
		// The group name is returned even when it is empty, and the caller decides what it means.
		result.putStringArrayListExtra("selectednumbers", adapter.getSelectedNumbers());
		result.putExtra("groupname", ((EditText) findViewById(R.id.group_name)).getText().toString());
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected void onDestroy() {
		mImageFetcher.closeCacheInBackground();
		super.onDestroy();
	}
}
