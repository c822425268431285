/*
 * Read-only review entry carried in Dianzhuang.pinglunlist; it is Serializable so a Dianzhuang can
 * be serialized together with its reviews.
 */
package com.brivitec.brivitec.model;

import java.io.Serializable;

/**
 * 电桩评论
 */
public class DianzhuangPinglun implements Serializable {
	/**
	 * Fixed version id; changing it breaks reading previously serialized reviews.
	 */
	private static final long serialVersionUID = 1L;

	private String nickname;
	private String content;
	private String addtime;
	private String from;
	private String profile_image_url;
	private String userid;

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getFrom() {
		return from;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public String getUserid() {
		return userid;
	}
}
