/*
 * Adds a DUserInfo to what BaseResponse holds; LoginUsernameActivity casts the login task's result
 * to this type.
 */
package com.brivitec.brivitec.model;

public class LoginResponse extends BaseResponse {
	private DUserInfo dUserInfo;

	public DUserInfo getdUserInfo() {
		return dUserInfo;
	}

	public void setdUserInfo(DUserInfo dUserInfo) {
		this.dUserInfo = dUserInfo;
	}
}
