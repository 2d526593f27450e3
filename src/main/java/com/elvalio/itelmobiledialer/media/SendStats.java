/*
 * Only a static counter; volatile makes each write visible to the thread that computes the score.
 */
package com.elvalio.itelmobiledialer.media;

/**
 * The media packets sent since the last LinkQualityMonitor.reset(), counted by the media side.
 */
public final class SendStats {
	public static volatile int count = 0;

	private SendStats() {
	}
}
