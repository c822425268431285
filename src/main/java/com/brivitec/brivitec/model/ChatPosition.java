/*
 * Read-only location fields matching the lat, lng and address keys ChatActivity writes for
 * location messages.
 */
package com.brivitec.brivitec.model;

public class ChatPosition {

	private String lat;
	private String lng;
	private String address;

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getAddress() {
		return address;
	}
}
