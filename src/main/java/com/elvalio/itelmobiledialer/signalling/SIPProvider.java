package com.elvalio.itelmobiledialer.signalling;

/**
 * The SIP side's state as the screens read it. The SIP side sets these; until it does, the account
 * is not registered and SMS is off.
 */
public class SIPProvider {

	/** True while the account is registered with the server. */
	public static volatile boolean registered = false;

	private static final Configuration configuration = new Configuration();

	public static Configuration getConfiguration() {
		return configuration;
	}

	/** The features the server's configuration turns on. */
	public static final class Configuration {
		/** Whether SMS can be sent through the server. */
		public volatile boolean SMS = false;
	}
}
