/*
 * Holds two strings, bigImg and smallImg, with plain getters and setters; being Serializable lets
 * it be serialized as part of a larger object.
 */
package com.brivitec.brivitec.model;

import java.io.Serializable;

public class Image implements Serializable {
	private static final long serialVersionUID = 1L;

	private String bigImg;
	private String smallImg;

	public String getBigImg() {
		return bigImg;
	}

	public void setBigImg(String bigImg) {
		this.bigImg = bigImg;
	}

	public String getSmallImg() {
		return smallImg;
	}

	public void setSmallImg(String smallImg) {
		this.smallImg = smallImg;
	}
}
