/*
 * Plain holder with public string fields and no methods; callers read and write the fields
 * directly.
 */
package com.brivitec.brivitec.model;

/**
 * 位置：lat、lng 为数字文本，name 为地址
 */
public class Location {
	public String lat;
	public String lng;
	public String name;
	public String city;
	public String province;
}
