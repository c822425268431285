/*
 * Builds an ArrayList of Wodeche objects from the response's data array, copying id, content,
 * addtime, day and time from each element in order.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.Wodeche;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MycheParser extends BaseParser {

    @Override
    protected Object parseDataContent(String jsonString)
            throws JSONException {
        ArrayList<Wodeche> feeds = new ArrayList<Wodeche>();
        JSONObject obj = new JSONObject(jsonString);
        JSONArray dataArray = obj.optJSONArray("data");
        // A missing or non-array data field yields an empty list instead of null.
        if (dataArray != null) {

            int size = dataArray.length();
            Wodeche feed;
            JSONObject fObj;
            for (int i = 0; i < size; i++) {
                feed = new Wodeche();
                // getJSONObject throws JSONException for a non-object entry, which aborts the
                // parse so BaseParser.parse returns null.
                fObj = dataArray.getJSONObject(i);
                feed.setId(fObj.optInt("id"));
                feed.setContent(fObj.optString("content"));
                feed.setAddtime(fObj.optString("addtime"));
                feed.setDay(fObj.optString("day"));
                feed.setTime(fObj.optString("time"));
                feeds.add(feed);
            }
        }
        return feeds;
    }
}
