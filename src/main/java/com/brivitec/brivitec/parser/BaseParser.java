/*
 * Shared parsing pipeline: parse reads the whole stream into a string with HttpUtil, logs it, and
 * hands non-empty text to parseDataContent, which subclasses override for each response shape. The
 * default parseDataContent converts the text into the type held in classType, so that type must be
 * given to the constructor or setter before parse when the method is not overridden. A null
 * stream, empty text, or a caught IO or JSON failure yields null, and a non-null stream is closed
 * whether parsing succeeds or fails.
 */
package com.brivitec.brivitec.parser;

import android.text.TextUtils;

import com.brivitec.brivitec.network.HttpUtil;
import com.brivitec.brivitec.utils.JsonUtils;
import com.brivitec.brivitec.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public class BaseParser implements IParser {
    public static final String TAG = "Parser";
    /**
     * Target type for the default conversion; it stays null with the no-argument constructor until
     * setClassType is called.
     */
    private Class<?> classType = null;

    public BaseParser() {

    }

    public BaseParser(Class<?> type) {
        setClassType(type);
    }

    @Override
    public Object parse(InputStream in) {
        if (null == in) {
            return null;
        }

        String jsonString = null;
        try {
            jsonString = HttpUtil.inputStream2String(in);

            LogUtil.d(TAG, jsonString);
            if (TextUtils.isEmpty(jsonString))
                return null;
            return parseDataContent(jsonString);

        } catch (IOException e) {
            LogUtil.e(TAG, e.toString(), e);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString(), e);
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, e.toString(), e);
                }
            }
        }

        // Reached only after a caught IOException or JSONException, so callers see the same null
        // for these failures as for empty input.
        return null;
    }

    protected Object parseDataContent(String jsonString) throws JSONException {
        return JsonUtils.fromJson(jsonString, getClassType());
    }

    public Class<?> getClassType() {
        return classType;
    }

    public void setClassType(Class<?> classType) {
        this.classType = classType;
    }

}
