/*
 * Extracts the data object of a response and converts its JSON text into a single Dianzhuang
 * through JsonUtils.fromJson.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.Dianzhuang;
import com.brivitec.brivitec.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DianzhuangParser extends BaseParser {

    @Override
    protected Object parseDataContent(String jsonString)
            throws JSONException {
        JSONObject obj = new JSONObject(jsonString);
        JSONObject dataObj = obj.optJSONObject("data");
        // Requires data to be a JSON object, since optJSONObject returns null when the field is
        // missing or of another type.
        String dataJson = dataObj.toString();
        return JsonUtils.fromJson(dataJson,Dianzhuang.class);
    }

}
