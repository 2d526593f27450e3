/*
 * Keeps one flag, set when a screen resumes and cleared when the user leaves. It is volatile, so a
 * write on one thread is seen on others.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * Tells whether one of the app's screens is in the foreground.
 */
public final class ForegroundTracker {

	private static volatile boolean inForeground = false;

	private ForegroundTracker() {
	}

	public static void activityResumed() {
		inForeground = true;
	}

	/** The user leaves the app's screen for another app. */
	public static void activityLeaving() {
		inForeground = false;
	}
}
