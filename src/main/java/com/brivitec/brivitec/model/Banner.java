/*
 * Read-only thumbnail, action data and title; nothing in the class assigns them.
 */
package com.brivitec.brivitec.model;

public class Banner {

	private String thumb;
	private String actiondata;
	private String title;

	public String getThumb() {
		return thumb;
	}

	public String getActiondata() {
		return actiondata;
	}

	public String getTitle() {
		return title;
	}
}
