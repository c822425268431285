/*
 * Serializable record with getters and setters; SelectChexingActivity groups instances by index,
 * shows their names, stores them through VarietyDBManager and returns the chosen one as an Intent
 * extra.
 */
package com.brivitec.brivitec.model;

import java.io.Serializable;

/**
 * 车型
 */
public class Variety implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int varietyId;
	private int petId;
	private String name;
	/**
	 * index is the grouping key in SelectChexingActivity: each distinct value becomes one group,
	 * and its string sort order sets the group order.
	 */
	private String index;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVarietyId() {
		return varietyId;
	}

	public void setVarietyId(int varietyId) {
		this.varietyId = varietyId;
	}

	public int getPetId() {
		return petId;
	}

	public void setPetId(int petId) {
		this.petId = petId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}
}
