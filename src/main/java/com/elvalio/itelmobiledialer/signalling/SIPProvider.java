/*
 * Holds process-wide state in volatile fields, so each thread sees the latest write without
 * locking. registered and serverOnline are static. profilePictureBaseUrl belongs to the single
 * instance from getInstance, and SMS to the single object from getConfiguration.
 */
package com.elvalio.itelmobiledialer.signalling;

/**
 * The SIP side's state as the screens read it. The SIP side sets these; until it does, the account
 * is not registered, the server is offline, SMS is off and there is no profile picture server.
 */
public class SIPProvider {

	/**
	 * Created when the class loads; getInstance always returns this same object.
	 */
	private static final SIPProvider instance = new SIPProvider();

	/** True while the account is registered with the server. */
	public static volatile boolean registered = false;

	/** Whether the SIP server can be reached, so that messages can be sent. */
	public static volatile boolean serverOnline = false;

	private static final Configuration configuration = new Configuration();

	/** Where profile pictures are uploaded to and fetched from; empty when there is none. */
	public volatile String profilePictureBaseUrl = "";

	public static SIPProvider getInstance() {
		return instance;
	}

	public static Configuration getConfiguration() {
		return configuration;
	}

	/** The features the server's configuration turns on. */
	public static final class Configuration {
		/** Whether SMS can be sent through the server. */
		public volatile boolean SMS = false;
	}
}
