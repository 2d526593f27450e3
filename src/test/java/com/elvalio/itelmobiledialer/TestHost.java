package com.elvalio.itelmobiledialer;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.data.CallManager;
import com.elvalio.itelmobiledialer.stubs.AppStart;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** What the tests share: fresh singletons, the dialer's side of the broadcasts, waiting for loads. */
public final class TestHost {
	public static final String TO_DIALER = "com.elvalio.itelmobiledialer.dialerguiintent";

	private TestHost() {
	}

	/** Drops the singletons an earlier test's application left behind. */
	public static void reset() {
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(CallManager.class, "instance", null);
	}

	/** Collects the local broadcasts sent with the given action. */
	public static List<Intent> listen(String action) {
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

	/** Writes a call as the dialer does; returns its _id. */
	public static long addCall(String number, long duration, int type, long date) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("duration", duration);
		values.put("type", type);
		values.put("date", date);
		return CallManager.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.insert("calls", null, values);
	}
}
