/*
 * Mutable record with getter and setter pairs for an int id and four strings.
 */
package com.brivitec.brivitec.model;

/**
 * 我的车日志
 */
public class Wodeche {

	private int id;
	private String content;
	/**
	 * addtime, day and time are separate strings with no parsing or cross-check here, so keeping
	 * them consistent is up to whoever sets them.
	 */
	private String addtime;
	private String day;
	private String time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
