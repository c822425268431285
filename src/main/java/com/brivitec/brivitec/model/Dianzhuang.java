/*
 * Serializable charging-point record. Its id, title, lat, lng, chexing, pingfen, tel, price,
 * address, type and isrenzheng match the t_dianzhuang columns, while distance, dianzhuangmiaoshu,
 * pics and pinglunlist have getters only.
 */
package com.brivitec.brivitec.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 电桩；type 为 "1" 充电点、"2" 家庭、"3" 充电站
 */
public class Dianzhuang implements Serializable {
	/**
	 * Changing this makes objects serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String tel;
	private String address;
	private String price;
	private String type;
	private String lat;
	private String lng;
	private String pingfen;
	private String distance;
	private String dianzhuangmiaoshu;
	/**
	 * Serializing a Dianzhuang also serializes these lists, so each element must be serializable;
	 * DianzhuangPinglun is.
	 */
	private ArrayList<Image> pics;
	private ArrayList<DianzhuangPinglun> pinglunlist;
	private String chexing;
	/**
	 * An int here and an INTEGER column in t_dianzhuang.
	 */
	private int isrenzheng;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getPingfen() {
		return pingfen;
	}

	public void setPingfen(String pingfen) {
		this.pingfen = pingfen;
	}

	public String getDistance() {
		return distance;
	}

	public String getDianzhuangmiaoshu() {
		return dianzhuangmiaoshu;
	}

	public ArrayList<Image> getPics() {
		return pics;
	}

	public ArrayList<DianzhuangPinglun> getPinglunlist() {
		return pinglunlist;
	}

	public String getChexing() {
		return chexing;
	}

	public void setChexing(String chexing) {
		this.chexing = chexing;
	}

	public int getIsrenzheng() {
		return isrenzheng;
	}

	public void setIsrenzheng(int isrenzheng) {
		this.isrenzheng = isrenzheng;
	}
}
