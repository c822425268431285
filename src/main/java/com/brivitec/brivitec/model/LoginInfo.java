/*
 * Mutable holder with a getter and setter per field; LoginUsernameActivity sets only loginType and
 * nickName before saving it, so the token, expiry and otherId fields keep their defaults of null
 * or 0.
 */
package com.brivitec.brivitec.model;

/**
 * 登录信息；expires_time 为 0 表示不过期
 */
public class LoginInfo {
	private int loginType;
	private String accessToken;
	private String expires;
	/**
	 * A long kept alongside the string expires; it is 0 by default when never set, and the class
	 * rule reads 0 as no expiry.
	 */
	private long expires_time;
	private String otherId;
	private String nickName;

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getExpires() {
		return expires;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}

	public long getExpires_time() {
		return expires_time;
	}

	public void setExpires_time(long expires_time) {
		this.expires_time = expires_time;
	}

	public String getOtherId() {
		return otherId;
	}

	public void setOtherId(String otherId) {
		this.otherId = otherId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
