package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.Wodeche;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a Wodeche for each object in "data". Missing keys become 0 or "". A missing "data" array
 * gives an empty list. A non-object element throws JSONException, and parse() then returns null.
 */
public class MycheParser extends BaseParser {

    @Override
    protected Object parseDataContent(String jsonString)
            throws JSONException {
        ArrayList<Wodeche> feeds = new ArrayList<Wodeche>();
        JSONObject obj = new JSONObject(jsonString);
        JSONArray dataObj = obj.optJSONArray("data");
        if (dataObj != null) {

            int size = dataObj.length();
            Wodeche _Wodeche;
            JSONObject fObj;
            for (int i = 0; i < size; i++) {
                _Wodeche = new Wodeche();
                fObj = dataObj.getJSONObject(i);
                _Wodeche.setId(fObj.optInt("id"));
                _Wodeche.setContent(fObj.optString("content"));
                _Wodeche.setAddtime(fObj.optString("addtime"));
                _Wodeche.setDay(fObj.optString("day"));
                _Wodeche.setTime(fObj.optString("time"));
                feeds.add(_Wodeche);
            }
        }
        return feeds;
    }
}
