/*
 * The setter takes a primitive boolean but the field and getter use Boolean, so getResult returns
 * null until setResult is called.
 */
package com.brivitec.brivitec.model;

public class NULLResult {
	private Boolean result;
	private String msg;

	public Boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
