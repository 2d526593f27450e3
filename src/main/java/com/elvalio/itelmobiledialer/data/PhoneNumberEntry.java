/*
 * Holds one phone number of a contact as three strings fixed by the constructor.
 */
package com.elvalio.itelmobiledialer.data;

/** One of a contact's phone numbers: the number, its type as shown, and its custom label. */
public class PhoneNumberEntry {
	public final String number;
	public final String type;
	public final String numberInfo;

	public PhoneNumberEntry(String number, String type, String numberInfo) {
		this.number = number;
		this.type = type;
		this.numberInfo = numberInfo;
	}
}
