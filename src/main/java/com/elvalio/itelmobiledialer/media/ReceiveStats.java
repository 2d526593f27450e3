/*
 * Instances are ruled out by the private constructor; volatile makes each new count visible to
 * other threads.
 */
package com.elvalio.itelmobiledialer.media;

/**
 * The media packets received since the last LinkQualityMonitor.reset(), counted by the media side.
 */
public final class ReceiveStats {
	public static volatile int count = 0;

	private ReceiveStats() {
	}
}
