/*
 * Test helpers shared by the suites. reset clears static singletons between tests, and listen
 * records local broadcasts. addContact and addCall write rows straight into the contacts provider
 * and the call database, so the screens under test have data to read.
 */
package com.elvalio.itelmobiledialer;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.data.CallManager;
import com.elvalio.itelmobiledialer.stubs.AppStart;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** What the tests share: fresh singletons, the dialer's side of the broadcasts, waiting for loads. */
public final class TestHost {
	public static final String TO_DIALER = "com.elvalio.itelmobiledialer.dialerguiintent";

	private TestHost() {
	}

	/** Drops the singletons an earlier test's application left behind. */
	public static void reset() {
		// LocalBroadcastManager caches its instance in mInstance, bound to the first context.
		// Without nulling it, a test would keep the earlier test's application and its receivers.
		// The CallManager field is nulled the same way.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(CallManager.class, "instance", null);
	}

	/** Collects the local broadcasts sent with the given action. */
	public static List<Intent> listen(String action) {
		// LocalBroadcastManager delivers on the main looper, so broadcasts reach this list only
		// after callers settle or idle it.
		final List<Intent> received = new ArrayList<>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
				new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						received.add(intent);
					}
				}, new IntentFilter(action));
		return received;
	}

	public static void settle() throws InterruptedException {
		AppStart.settle();
	}

	/**
	 * Puts a contact into the contacts stand-in, with a small photo or none, and its numbers (the
	 * first of type 2, mobile, the next of type 1, home); returns its _id.
	 */
	public static long addContact(String name, boolean photo, int starred, String... numbers) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("starred", starred);
		if (photo) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// A 4x4 PNG is enough to make the photo column non-null and decodable.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			values.put("photo", png.toByteArray());
		}
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Uri.parse("content://com.android.contacts/contacts"), values);
		for (int i = 0; i < numbers.length; i++) {
			ContentValues phone = new ContentValues();
			phone.put("contact_id", uri.getLastPathSegment());
			phone.put("data1", numbers[i]);
			// 2 - i gives type 2 to the first number, 1 to the second, then 0 and negatives to any
			// further ones.
			phone.put("data2", 2 - i);
			RuntimeEnvironment.getApplication().getContentResolver()
					.insert(Uri.parse("content://com.android.contacts/phones"), phone);
		}
		// The inserted row's uri ends in its _id, the same value written as contact_id above.
		return Long.parseLong(uri.getLastPathSegment());
	}

	/** Writes a call as the dialer does; returns its _id. */
	public static long addCall(String number, long duration, int type, long date) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("duration", duration);
		values.put("type", type);
		values.put("date", date);
		// The call is written straight into the calls table, so screens show it only on their next
		// load.
		return CallManager.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.insert("calls", null, values);
	}
}
