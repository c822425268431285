/*
 * Turns a response whose top-level data field is a JSON array into an ArrayList of Banner objects,
 * one per element in order, each converted through JsonUtils.fromJson; BaseParser.parse supplies
 * the text and catches any JSONException thrown here.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.Banner;
import com.brivitec.brivitec.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerListParser extends BaseParser {

    @Override
    protected Object parseDataContent(String jsonString) throws JSONException {
        JSONObject obj = new JSONObject(jsonString);
        JSONArray arrayObj = obj.optJSONArray("data");
        ArrayList<Banner> banners = new ArrayList<Banner>();
        // A missing or non-array data field skips the loop, so the caller gets an empty list
        // rather than null.
        if (arrayObj != null) {
            Banner banner;
            for (int i = 0, length = arrayObj.length(); i < length; i++) {
                String itemJson = arrayObj.getString(i);
                banner = JsonUtils.fromJson(itemJson, Banner.class);
                banners.add(banner);
            }
        }
        return banners;
    }
}
