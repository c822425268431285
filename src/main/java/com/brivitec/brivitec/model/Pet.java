/*
 * Mutable record with mostly string fields and setter methods for each; being Serializable, a
 * whole instance can be put in an Intent extra or Bundle.
 */
package com.brivitec.brivitec.model;

import java.io.Serializable;

/**
 * 用户（附近的人、好友、公众号）
 */
public class Pet implements Serializable {
	/**
	 * Kept at 1; if fields are added while it stays the same, older serialized copies still load
	 * and the new fields take their default values.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * uid, pid and id are separate strings; nothing here ties them together or checks that any is
	 * set.
	 */
	private String uid;
	private String pid;
	private String id;
	private String name;
	private String gender;
	private String profile_url;
	private String signature;
	private String kind;
	private String birthday;
	private String last_time;
	/**
	 * distance is text, not a number, so ordering by it needs parsing first; compared as strings,
	 * "10" sorts before "9".
	 */
	private String distance;
	private String address;
	private String chatuseranme;
	/**
	 * modelid and isFollowing are primitive ints, so a missing value reads as 0, while the string
	 * fields read null.
	 */
	private int modelid;
	private String gongzhonghao;
	private String qiyemingcheng;
	private String jid;
	private int isFollowing;
	private String qiyebianma;
	private String lianxidianhua;
	/**
	 * lat and lng are kept as text; turning them into a map position needs parsing, and
	 * Double.parseDouble throws on null or non-numeric text.
	 */
	private String lat;
	private String lng;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getProfile_url() {
		return profile_url;
	}

	public void setProfile_url(String profile_url) {
		this.profile_url = profile_url;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getChatuseranme() {
		return chatuseranme;
	}

	public void setChatuseranme(String chatuseranme) {
		this.chatuseranme = chatuseranme;
	}

	public int getModelid() {
		return modelid;
	}

	public void setModelid(int modelid) {
		this.modelid = modelid;
	}

	public String getGongzhonghao() {
		return gongzhonghao;
	}

	public void setGongzhonghao(String gongzhonghao) {
		this.gongzhonghao = gongzhonghao;
	}

	public String getQiyemingcheng() {
		return qiyemingcheng;
	}

	public void setQiyemingcheng(String qiyemingcheng) {
		this.qiyemingcheng = qiyemingcheng;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setIsFollowing(int isFollowing) {
		this.isFollowing = isFollowing;
	}

	public void setQiyebianma(String qiyebianma) {
		this.qiyebianma = qiyebianma;
	}

	public void setLianxidianhua(String lianxidianhua) {
		this.lianxidianhua = lianxidianhua;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}
}
