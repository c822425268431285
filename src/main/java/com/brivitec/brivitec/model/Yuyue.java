/*
 * Read-only record with getters only: two int ids that read 0 when never set, and thirteen strings
 * that read null.
 */
package com.brivitec.brivitec.model;

/**
 * 预约
 */
public class Yuyue {

	private int id;
	private int dianzhuangid;
	/**
	 * status is free text; nothing here limits it to a fixed set of values, so comparing it needs
	 * equals.
	 */
	private String status;
	private String dianzhuangname;
	private String chexing;
	/**
	 * price and distance are strings, so arithmetic or numeric sorting needs parsing first; as
	 * strings, "100" sorts before "20".
	 */
	private String price;
	private String tel;
	private String distance;
	private String yuyueshijian;
	private String addtime;
	private String dianzhuangzhu;
	private String nickname;
	private String profile_image_url;
	private String userid;
	private String zhuangzhuid;

	public int getId() {
		return id;
	}

	public int getDianzhuangid() {
		return dianzhuangid;
	}

	public String getStatus() {
		return status;
	}

	public String getDianzhuangname() {
		return dianzhuangname;
	}

	public String getChexing() {
		return chexing;
	}

	public String getPrice() {
		return price;
	}

	public String getTel() {
		return tel;
	}

	public String getDistance() {
		return distance;
	}

	public String getYuyueshijian() {
		return yuyueshijian;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getDianzhuangzhu() {
		return dianzhuangzhu;
	}

	public String getNickname() {
		return nickname;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public String getUserid() {
		return userid;
	}

	public String getZhuangzhuid() {
		return zhuangzhuid;
	}
}
