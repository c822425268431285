/*
 * Read-only record of five text fields; with getters only and no setters, each field stays null
 * unless populated from outside the class's methods.
 */
package com.brivitec.brivitec.model;

public class News {

	private String title;
	private String description;
	private String fanwei;
	private String tel;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getFanwei() {
		return fanwei;
	}

	public String getTel() {
		return tel;
	}

	public String getUrl() {
		return url;
	}
}
