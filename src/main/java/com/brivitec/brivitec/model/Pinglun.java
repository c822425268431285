/*
 * Read-only record with getters only and every field a string, the id included; testing
 * parentuserid for "0" must use equals, because == compares references.
 */
package com.brivitec.brivitec.model;

/**
 * 桩友圈评论；parentuserid 为 "0" 表示直接评论
 */
public class Pinglun {

	private String id;
	private String userid;
	private String nickname;
	private String content;
	private String parentuserid;
	private String parentNickname;

	public String getId() {
		return id;
	}

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public String getParentuserid() {
		return parentuserid;
	}

	public String getParentNickname() {
		return parentNickname;
	}
}
