/*
 * Reads only the top-level result flag and msg text into a NULLResult; a missing result counts as
 * false and a missing msg as an empty string.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.NULLResult;

import org.json.JSONException;
import org.json.JSONObject;

public class DianzhuangyuyuePostParser extends BaseParser {

    @Override
    protected Object parseDataContent(String jsonString) throws JSONException {
        JSONObject obj = new JSONObject(jsonString);
        NULLResult result = new NULLResult();
        result.setResult(obj.optBoolean("result"));
        result.setMsg(obj.optString("msg"));
        return result;
    }

}
