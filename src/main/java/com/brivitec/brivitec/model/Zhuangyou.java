/*
 * Read-only record with getters only: like and pinglun are ints, the text fields are strings, and
 * pics and pinglunlist hold Image and Pinglun entries and are null, not empty, when never set.
 */
package com.brivitec.brivitec.model;

import java.util.ArrayList;

/**
 * 桩友圈动态
 */
public class Zhuangyou {

	private int id;
	private String userid;
	private String content;
	private String addtime;
	private String day;
	private String time;
	private int like;
	/**
	 * pinglun is a count stored apart from pinglunlist, so nothing here keeps it equal to the
	 * list's size.
	 */
	private int pinglun;
	private String pinglunhtml;
	private ArrayList<Image> pics;
	private ArrayList<Pinglun> pinglunlist;

	public int getId() {
		return id;
	}

	public String getUserid() {
		return userid;
	}

	public String getContent() {
		return content;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getDay() {
		return day;
	}

	public String getTime() {
		return time;
	}

	public int getLike() {
		return like;
	}

	public int getPinglun() {
		return pinglun;
	}

	public String getPinglunhtml() {
		return pinglunhtml;
	}

	public ArrayList<Image> getPics() {
		return pics;
	}

	public ArrayList<Pinglun> getPinglunlist() {
		return pinglunlist;
	}
}
