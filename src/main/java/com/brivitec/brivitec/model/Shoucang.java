/*
 * Read-only record with getters only; dianzhuangid is an int and reads 0 when never set, while the
 * three strings read null.
 */
package com.brivitec.brivitec.model;

/**
 * 收藏
 */
public class Shoucang {

	private int dianzhuangid;
	private String title;
	private String type;
	private String address;

	public int getDianzhuangid() {
		return dianzhuangid;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getAddress() {
		return address;
	}
}
