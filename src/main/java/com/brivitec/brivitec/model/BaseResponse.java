/*
 * Mutable status holder with a getter and setter for both fields; code is 0 until set.
 */
package com.brivitec.brivitec.model;

/**
 * 服务器通用返回：code 为 200 表示成功，msg 为提示文字
 */
public class BaseResponse {
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
