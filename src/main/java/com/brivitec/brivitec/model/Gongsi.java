/*
 * Read-only record of eleven string fields with getters only; no method here assigns them, so each
 * reads null unless set from outside the class's methods. It is Serializable, so an instance can
 * be put in an Intent or Bundle, and Store subclasses it without adding fields.
 */
package com.brivitec.brivitec.model;

import java.io.Serializable;

/**
 * 公司（商家）
 */
public class Gongsi implements Serializable {
	/**
	 * Kept at 1 for stable serialized forms; Store declares its own value because serialVersionUID
	 * is never inherited.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String sn;
	private String quyu;
	private String faren;
	private String leixing;
	private String chengliriqi;
	private String dengjijiguan;
	private String gongshangsuo;
	private String jingyingfanwei;
	private String zhusuo;
	private String zhuceziben;

	public String getName() {
		return name;
	}

	public String getSn() {
		return sn;
	}

	public String getQuyu() {
		return quyu;
	}

	public String getFaren() {
		return faren;
	}

	public String getLeixing() {
		return leixing;
	}

	public String getChengliriqi() {
		return chengliriqi;
	}

	public String getDengjijiguan() {
		return dengjijiguan;
	}

	public String getGongshangsuo() {
		return gongshangsuo;
	}

	public String getJingyingfanwei() {
		return jingyingfanwei;
	}

	public String getZhusuo() {
		return zhusuo;
	}

	public String getZhuceziben() {
		return zhuceziben;
	}
}
