/*
 * Read-only category id and name; nothing here assigns them.
 */
package com.brivitec.brivitec.model;

/**
 * 分类
 */
public class Cats {

	private String catid;
	private String catname;

	public String getCatid() {
		return catid;
	}

	public String getCatname() {
		return catname;
	}
}
