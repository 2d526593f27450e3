/*
 * Turns call lengths into clock text, and offers two small helpers: one joins strings, one reads
 * the device's clock setting.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

/**
 * Formats call durations for the call log.
 */
public final class DurationFormatter {

	private DurationFormatter() {
	}

	/** 75 seconds gives "01:15", 3725 gives "1:02:05". */
	public static CharSequence format(long seconds) {
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		long rest = seconds % 60;
		// Hours are unpadded and uncapped. For 3725, hours is 1, minutes is 125 / 60 = 2 and rest
		// is 5, while 36000 gives "10:00:00". Minutes never exceed 59, so two digits always
		// suffice.
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, rest);
		}
		return String.format("%02d:%02d", minutes, rest);
	}

	/** The parts with the separator between them: ";" and {"1", "2"} give "1;2". */
	public static String join(String separator, String[] parts) {
		return TextUtils.join(separator, parts);
	}

	/** How times are shown: 24 when the device uses the 24-hour clock, else 12. */
	public static int getDisplayMode(Context context) {
		return DateFormat.is24HourFormat(context) ? 24 : 12;
	}
}
