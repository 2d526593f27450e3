/*
 * Static helpers over the SendStats and ReceiveStats counters: getQualityScore scales their ratio,
 * and reset zeroes both to begin a new count.
 */
package com.elvalio.itelmobiledialer.media;

/**
 * Rates the call's link from the media packets counted since the last reset.
 */
public final class LinkQualityMonitor {
	public static final int FULL_SCORE = 500;

	private LinkQualityMonitor() {
	}

	/**
	 * FULL_SCORE times the share of the packets sent that were matched by packets received, at most
	 * FULL_SCORE; FULL_SCORE while nothing was sent. 100 sent and 75 received give 375.
	 */
	public static int getQualityScore() {
		// Each counter is read once into a local, so the zero test and the division use the same
		// values while the media side keeps counting.
		int sent = SendStats.count;
		int received = ReceiveStats.count;
		if (sent == 0) {
			return FULL_SCORE;
		}
		// Integer division truncates (3 of 7 gives 1500 / 7 = 214), and 120 received of 100 sent
		// is capped at 500.
		return Math.min(FULL_SCORE, received * FULL_SCORE / sent);
	}

	/** Starts a new count. */
	public static void reset() {
		SendStats.count = 0;
		ReceiveStats.count = 0;
	}
}
