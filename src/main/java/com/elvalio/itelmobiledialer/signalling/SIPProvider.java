package com.elvalio.itelmobiledialer.signalling;

/**
 * The SIP side's state as the screens read it. The SIP side sets it; until then the server is
 * offline and there is no profile picture server.
 */
public class SIPProvider {

	private static final SIPProvider instance = new SIPProvider();

	/** Whether the SIP server can be reached, so that messages can be sent. */
	public static volatile boolean serverOnline = false;

	/** Where profile pictures are uploaded to and fetched from; empty when there is none. */
	public volatile String profilePictureBaseUrl = "";

	public static SIPProvider getInstance() {
		return instance;
	}
}
