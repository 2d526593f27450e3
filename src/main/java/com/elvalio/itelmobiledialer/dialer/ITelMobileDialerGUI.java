package com.elvalio.itelmobiledialer.dialer;

/**
 * What the dialer tells the screens of its state.
 */
public class ITelMobileDialerGUI {

	/** The dialer's connection state as the user reads it; set by the dialer. */
	public static volatile String contactOnlineStatus = "";
}
