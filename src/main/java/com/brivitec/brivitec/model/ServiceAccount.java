/*
 * Plain holder with public fields and no methods; is_following and the int ids default to false
 * and 0 when never set.
 */
package com.brivitec.brivitec.model;

/**
 * 服务号
 */
public class ServiceAccount {
	public int id;
	public String description;
	public String head_url;
	public String name;
	public String receive_jid;
	public boolean is_following;
	public int receive_id;
}
