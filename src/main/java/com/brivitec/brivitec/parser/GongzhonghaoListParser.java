package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.Gongzhuanghao;
import com.brivitec.brivitec.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps each "data" element to Gongzhuanghao through JsonUtils. A missing or non-array "data" gives
 * an empty list, never null.
 */
public class GongzhonghaoListParser extends BaseParser {

    @Override
    protected Object parseDataContent(String jsonString) throws JSONException {
        JSONObject obj = new JSONObject(jsonString);
        JSONArray arrayObj = obj.optJSONArray("data");
        ArrayList<Gongzhuanghao> Gongzhuanghaos = new ArrayList<Gongzhuanghao>();
        if (arrayObj != null) {
            Gongzhuanghao Gongzhuanghao;
            for (int i = 0, length = arrayObj.length(); i < length; i++) {
                String array = arrayObj.getString(i);
                Gongzhuanghao = JsonUtils.fromJson(array, Gongzhuanghao.class);
                Gongzhuanghaos.add(Gongzhuanghao);
            }
        }
        return Gongzhuanghaos;
    }
}
