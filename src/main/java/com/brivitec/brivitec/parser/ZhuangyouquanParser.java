/*
 * Converts the top-level "data" object of a JSON response into one Zhuangyou through
 * JsonUtils.fromJson.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.Zhuangyou;
import com.brivitec.brivitec.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhuangyouquanParser extends BaseParser {

	@Override
	protected Object parseDataContent(String content) throws JSONException {
		JSONObject obj = new JSONObject(content);
		// Assumes "data" is present as an object, because it is dereferenced below.
		JSONObject dataObj = obj.optJSONObject("data");
		return JsonUtils.fromJson(dataObj.toString(), Zhuangyou.class);
	}

	
}
