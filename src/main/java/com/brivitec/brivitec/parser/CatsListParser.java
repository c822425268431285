/*
 * Turns a response whose top-level data field is a JSON array into an ArrayList of Cats objects,
 * one per element in order, each converted through JsonUtils.fromJson from the element's string
 * form.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.Cats;
import com.brivitec.brivitec.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatsListParser extends BaseParser {

    @Override
    protected Object parseDataContent(String jsonString) throws JSONException {
        JSONObject obj = new JSONObject(jsonString);
        JSONArray arrayObj = obj.optJSONArray("data");
        ArrayList<Cats> catsList = new ArrayList<Cats>();
        // A missing or non-array data field leaves the returned list empty instead of null.
        if (arrayObj != null) {
            Cats cats;
            for (int i = 0, length = arrayObj.length(); i < length; i++) {
                String itemJson = arrayObj.getString(i);
                cats = JsonUtils.fromJson(itemJson, Cats.class);
                catsList.add(cats);
            }
        }
        return catsList;
    }
}
