/*
 * Pairs an emoticon's typed code with a drawable resource id, both fixed once built.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * An emoticon: the code typed in a text and the picture shown for it.
 */
public final class Emoticon {
	public final String code;
	public final int icon;

	Emoticon(String code, int icon) {
		this.code = code;
		this.icon = icon;
	}
}
