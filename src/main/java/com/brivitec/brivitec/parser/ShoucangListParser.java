/*
 * Turns a JSON response into a list of Shoucang objects by reading the top-level "data" array and
 * converting each element with JsonUtils.fromJson, keeping array order.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.Shoucang;
import com.brivitec.brivitec.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoucangListParser extends BaseParser {

	@Override
	protected Object parseDataContent(String content) throws JSONException {
		JSONObject obj = new JSONObject(content);
		JSONArray arrayObj = obj.optJSONArray("data");
		ArrayList<Shoucang> shoucangs = new ArrayList<Shoucang>();

        // optJSONArray returns null when "data" is absent or not an array, so this guard makes the
        // method return an empty list instead of null.
        if (arrayObj != null) {
        	int length = arrayObj.length();
        	for (int i = 0; i < length; i++) {
        		String itemJson = arrayObj.getString(i);
        		Shoucang shoucang = JsonUtils.fromJson(itemJson, Shoucang.class);
        		shoucangs.add(shoucang);
        	}
        }
        
        return shoucangs;
	}

}
