/*
 * Plays a fixed-length dialpad key tone on the DTMF stream through one ToneGenerator, which the
 * player holds for its whole lifetime.
 */
package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the dialpad's key tones: 0-9 for the digits, 10 for star, 11 for hash (ToneGenerator's
 * TONE_DTMF_0 to TONE_DTMF_P).
 */
public final class DtmfPlayer {
	private static final int TONE_MS = 150;

	/**
	 * 80 is the volume on ToneGenerator's 0 to 100 scale.
	 */
	private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

	public void play(int tone) {
		toneGenerator.startTone(tone, TONE_MS);
	}
}
