package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.News;
import com.brivitec.brivitec.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps each "data" element to News. A missing or non-array "data" gives an empty list.
 */
public class NewsListParser extends BaseParser {

    @Override
    protected Object parseDataContent(String jsonString) throws JSONException {
        JSONObject obj = new JSONObject(jsonString);
        JSONArray arrayObj = obj.optJSONArray("data");
        ArrayList<News> newsList = new ArrayList<News>();
        if (arrayObj != null) {
            News news;
            for (int i = 0, length = arrayObj.length(); i < length; i++) {
                String itemJson = arrayObj.getString(i);
                news = JsonUtils.fromJson(itemJson, News.class);
                newsList.add(news);
            }
        }
        return newsList;
    }
}
