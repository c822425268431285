/*
 * Turns a response whose top-level data field is a JSON array into an ArrayList of Gongzhuanghao
 * objects, one per element in order, each converted through JsonUtils.fromJson from the element's
 * string form.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.Gongzhuanghao;
import com.brivitec.brivitec.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GongzhonghaoListParser extends BaseParser {

    @Override
    protected Object parseDataContent(String jsonString) throws JSONException {
        JSONObject obj = new JSONObject(jsonString);
        JSONArray arrayObj = obj.optJSONArray("data");
        ArrayList<Gongzhuanghao> dongtaiList = new ArrayList<Gongzhuanghao>();
        // A missing or non-array data field leaves the list empty rather than returning null.
        if (arrayObj != null) {
            Gongzhuanghao dongtai;
            for (int i = 0, length = arrayObj.length(); i < length; i++) {
                String itemJson = arrayObj.getString(i);
                dongtai = JsonUtils.fromJson(itemJson, Gongzhuanghao.class);
                dongtaiList.add(dongtai);
            }
        }
        return dongtaiList;
    }
}
