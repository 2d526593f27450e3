/*
 * Lets a call log page post its first loader start so it runs later on the thread's queue rather
 * than at once.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;

/** Starts a call log page's first load (loader 0). */
final class InitialLoadRunnable implements Runnable {
	private final Fragment fragment;

	InitialLoadRunnable(CallLogFragment fragment) {
		this.fragment = fragment;
	}

	InitialLoadRunnable(CallLogFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// The fragment must implement LoaderCallbacks, or the cast fails; calling this again
		// reuses the existing loader 0.
		fragment.getLoaderManager().initLoader(0, null, (LoaderManager.LoaderCallbacks) fragment);
	}
}
