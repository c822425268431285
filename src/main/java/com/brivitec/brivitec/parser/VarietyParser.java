/*
 * Lists Variety entries from the array under key "1" inside the response's "data" object. For each
 * element it copies id, pid, name and index into a new Variety by hand.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.Variety;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VarietyParser extends BaseParser {

	@Override
	protected Object parseDataContent(String content) throws JSONException {
		ArrayList<Variety> varieties = new ArrayList<Variety>();

        JSONObject obj = new JSONObject(content);
        JSONObject dataObj = obj.optJSONObject("data");
        // Both "data" and its "1" array must exist, because neither result is null-checked.
        JSONArray oneArray = dataObj.optJSONArray("1");
        int length = oneArray.length();
        for(int i = 0; i < length; i++) {
            // Each element must be a JSON object, or getJSONObject throws JSONException; a missing
            // id or pid becomes 0.
            JSONObject item = oneArray.getJSONObject(i);
            Variety variety = new Variety();

            variety.setVarietyId(item.optInt("id"));
            variety.setPetId(item.optInt("pid"));
            variety.setName(item.optString("name"));
            variety.setIndex(item.optString("index"));

            varieties.add(variety);
        }
		
		return varieties;
	}
}
