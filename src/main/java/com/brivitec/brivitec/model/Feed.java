/*
 * Feed item holding a post's time, size, counters, location, text, images and Pet; only like_sum,
 * comment_sum, title, imgs and pet can be read back, and the other fields are set-only.
 */
package com.brivitec.brivitec.model;

import java.util.ArrayList;

public class Feed {

	/**
	 * A long, unlike the string time fields elsewhere in the model; this class does not fix its
	 * unit.
	 */
	private long create_time;
	private int height;
	private int width;
	private int like_sum;
	private int comment_sum;
	/**
	 * An int rather than a boolean; this class gives its values no meaning.
	 */
	private int isliked;
	private String item_id;
	private String lat;
	private String lng;
	private String title;
	private String summary;
	private ArrayList<Image> imgs;
	private Pet pet;

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getLike_sum() {
		return like_sum;
	}

	public void setLike_sum(int like_sum) {
		this.like_sum = like_sum;
	}

	public int getComment_sum() {
		return comment_sum;
	}

	public void setComment_sum(int comment_sum) {
		this.comment_sum = comment_sum;
	}

	public void setIsliked(int isliked) {
		this.isliked = isliked;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public ArrayList<Image> getImgs() {
		return imgs;
	}

	public void setImgs(ArrayList<Image> imgs) {
		this.imgs = imgs;
	}

	public Pet getPet() {
		return pet;
	}

	public void setPet(Pet pet) {
		this.pet = pet;
	}
}
