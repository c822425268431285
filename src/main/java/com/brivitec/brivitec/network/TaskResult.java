package com.brivitec.brivitec.network;

/**
 * 请求结果：retObj 为解析器的返回值，请求失败时为 null
 */
public class TaskResult {
	public Object retObj;
}
