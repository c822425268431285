/*
 * Converts the top-level "data" object of a JSON response into one Store by serializing it back to
 * a string for JsonUtils.fromJson.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.Store;
import com.brivitec.brivitec.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailParser extends BaseParser {

	@Override
	protected Object parseDataContent(String content) throws JSONException {
		JSONObject obj = new JSONObject(content);
		// Assumes "data" is present as an object, because it is dereferenced on the next line.
		JSONObject dataObj = obj.optJSONObject("data");
		String dataJson = dataObj.toString();
		
		return JsonUtils.fromJson(dataJson, Store.class);
	}

}
