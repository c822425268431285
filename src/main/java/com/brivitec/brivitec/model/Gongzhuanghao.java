/*
 * Read-only record of five text fields with getters and no setters, so each field stays null
 * unless populated from outside its methods; unlike Gongsi it is not Serializable.
 */
package com.brivitec.brivitec.model;

/**
 * 公众号动态
 */
public class Gongzhuanghao {

	private String title;
	private String inputtime;
	private String description;
	private String thumb;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getInputtime() {
		return inputtime;
	}

	public String getDescription() {
		return description;
	}

	public String getThumb() {
		return thumb;
	}

	public String getUrl() {
		return url;
	}
}
