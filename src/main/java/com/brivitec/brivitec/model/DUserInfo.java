/*
 * Profile of a user as the app stores and passes it around: DianzhuangApplication logs into chat
 * with getJid and getJid_pwd, ChatActivity reads the same value through getIm_username, and
 * DBOpenHelper's t_user table has columns for most fields. follows, funs, relation, distance,
 * variety and last_time have setters but no getters. getPets returns the stored list when one is
 * set and otherwise builds a one-entry list from the user's own profile.
 */
package com.brivitec.brivitec.model;

import java.util.ArrayList;

/**
 * 登录用户的资料。同一个值的几个名字共用一个字段：昵称、头像、other_id、IM 帐号（jid 即 im_username）和 IM 密码（jid_pwd 即 im_password）。
 */
public class DUserInfo {
	private int id;
	private String uid;
	private String gender;
	private String address;
	private String lat;
	private String lng;
	private String token;
	private String signature;
	private String chexing;
	private String chongdianleixing;
	private String photovision;
	/**
	 * follows, funs, relation and distance can be set but are not read anywhere in this class.
	 */
	private int follows;
	private int funs;
	private int relation;
	private double distance;
	private String variety;
	private String birthday;
	private String last_time;
	private String nickName;
	private String profile_image_url;
	private String other_id;
	private String jid;
	private String jid_pwd;
	private ArrayList<Pet> pets;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getChexing() {
		return chexing;
	}

	public void setChexing(String chexing) {
		this.chexing = chexing;
	}

	public String getChongdianleixing() {
		return chongdianleixing;
	}

	public void setChongdianleixing(String chongdianleixing) {
		this.chongdianleixing = chongdianleixing;
	}

	public String getPhotovision() {
		return photovision;
	}

	public void setPhotovision(String photovision) {
		this.photovision = photovision;
	}

	public void setFollows(int follows) {
		this.follows = follows;
	}

	public void setFuns(int funs) {
		this.funs = funs;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setVariety(String variety) {
		this.variety = variety;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public String getNickName() {
		return nickName;
	}

	/**
	 * Same value as getNickName; ChatActivity calls this one.
	 */
	public String getNickname() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserProfileUrl() {
		return profile_image_url;
	}

	public void setUserProfileUrl(String url) {
		this.profile_image_url = url;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String url) {
		this.profile_image_url = url;
	}

	public String getOtherId() {
		return other_id;
	}

	public void setOtherId(String otherId) {
		this.other_id = otherId;
	}

	public void setOther_id(String other_id) {
		this.other_id = other_id;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getIm_username() {
		return jid;
	}

	public void setIm_username(String im_username) {
		this.jid = im_username;
	}

	public String getJid_pwd() {
		return jid_pwd;
	}

	public void setJid_pwd(String jid_pwd) {
		this.jid_pwd = jid_pwd;
	}

	/**
	 * There is no getIm_password; the value is read back through getJid_pwd.
	 */
	public void setIm_password(String im_password) {
		this.jid_pwd = im_password;
	}

	/**
	 * 没有另设列表时，返回只含用户本人的列表（头像、昵称、性别、签名等取自本资料）
	 */
	public ArrayList<Pet> getPets() {
		// A non-null list is returned itself, so changes to it persist; after setPets(null) the
		// fallback below applies again.
		if (pets != null) {
			return pets;
		}
		// The fallback is a new list on each call, so adding to it stores nothing. Example: uid
		// "u1" and nickName "N" give one Pet whose uid and pid are both "u1" and whose name is
		// "N"; variety becomes its kind.
		Pet self = new Pet();
		self.setUid(uid);
		self.setPid(uid);
		self.setName(nickName);
		self.setGender(gender);
		self.setProfile_url(profile_image_url);
		self.setSignature(signature);
		self.setBirthday(birthday);
		self.setKind(variety);
		self.setAddress(address);
		ArrayList<Pet> list = new ArrayList<Pet>();
		list.add(self);
		return list;
	}

	public void setPets(ArrayList<Pet> pets) {
		this.pets = pets;
	}
}
