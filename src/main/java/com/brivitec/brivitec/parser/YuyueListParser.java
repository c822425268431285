/*
 * Builds a list of Yuyue objects from the top-level "data" array of a JSON response, converting
 * each element through JsonUtils.fromJson in array order.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.Yuyue;
import com.brivitec.brivitec.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuyueListParser extends BaseParser {

	@Override
	protected Object parseDataContent(String content) throws JSONException {
		JSONObject obj = new JSONObject(content);
		JSONArray arrayObj = obj.optJSONArray("data");
		ArrayList<Yuyue> yuyues = new ArrayList<Yuyue>();

        // A missing or non-array "data" gives null from optJSONArray, and the method then returns
        // an empty list.
        if (arrayObj != null) {
        	int length = arrayObj.length();
        	for (int i = 0; i < length; i++) {
        		String itemJson = arrayObj.getString(i);
        		Yuyue yuyue = JsonUtils.fromJson(itemJson, Yuyue.class);
        		yuyues.add(yuyue);
        	}
        }
		
		return yuyues;
	}

}
