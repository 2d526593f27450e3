package com.elvalio.itelmobiledialer.util;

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
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, rest);
		}
		return String.format("%02d:%02d", minutes, rest);
	}
}
