package com.brivitec.brivitec.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtils {
	private static final Gson GSON = new Gson();

	/**
	 * 按字段名把 JSON 对象转成 cls 的实例；JSON 为空或格式不对时返回 null
	 */
	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return GSON.fromJson(json, cls);
		} catch (JsonParseException e) {
			LogUtil.e("JsonUtils", e.toString());
			return null;
		}
	}
}
