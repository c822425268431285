/*
 * Converts the top-level "data" object of a JSON response into one Yuyue by serializing it back to
 * a string for JsonUtils.fromJson.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.Yuyue;
import com.brivitec.brivitec.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YuyueParser extends BaseParser {

	@Override
	protected Object parseDataContent(String content) throws JSONException {
		JSONObject obj = new JSONObject(content);
		// Assumes "data" is present as an object, because the next line dereferences it.
		JSONObject dataObj = obj.optJSONObject("data");
		String dataJson = dataObj.toString();
		Yuyue yuyue = JsonUtils.fromJson(dataJson, Yuyue.class);

		return yuyue;
	}
	
}
