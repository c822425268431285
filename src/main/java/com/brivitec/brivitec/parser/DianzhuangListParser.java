/*
 * Turns a response whose top-level data field is a JSON array into an ArrayList of Dianzhuang
 * objects, one per element in order, converted through JsonUtils.fromJson.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.Dianzhuang;
import com.brivitec.brivitec.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DianzhuangListParser extends BaseParser {

    @Override
    protected Object parseDataContent(String jsonString) throws JSONException {
        JSONObject obj = new JSONObject(jsonString);
        JSONArray arrayObj = obj.optJSONArray("data");
        ArrayList<Dianzhuang> stores = new ArrayList<Dianzhuang>();
        // When data is missing or not an array the loop is skipped and the returned list is empty,
        // never null.
        if (arrayObj != null) {
            Dianzhuang dianzhuang;
            for (int i = 0, length = arrayObj.length(); i < length; i++) {
                String itemJson = arrayObj.getString(i);
                dianzhuang = JsonUtils.fromJson(itemJson, Dianzhuang.class);
                stores.add(dianzhuang);
            }
        }
        return stores;
    }
}
