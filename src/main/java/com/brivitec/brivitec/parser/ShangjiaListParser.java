/*
 * Turns a response whose top-level data field is a JSON array into an ArrayList of Gongsi objects,
 * one per element in order, each converted through JsonUtils.fromJson.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.Gongsi;
import com.brivitec.brivitec.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShangjiaListParser extends BaseParser {

    @Override
    protected Object parseDataContent(String jsonString) throws JSONException {
        JSONObject obj = new JSONObject(jsonString);
        JSONArray arrayObj = obj.optJSONArray("data");
        ArrayList<Gongsi> stores = new ArrayList<Gongsi>();
        // A missing or non-array data field makes the loop skip and the returned list empty rather
        // than null.
        if (arrayObj != null) {
            Gongsi store;
            for (int i = 0, length = arrayObj.length(); i < length; i++) {
                String itemJson = arrayObj.getString(i);
                store = JsonUtils.fromJson(itemJson, Gongsi.class);
                stores.add(store);
            }
        }
        return stores;
    }
}
