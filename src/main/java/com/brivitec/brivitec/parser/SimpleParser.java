/*
 * Reads an input stream into a string through HttpUtil, logs it and returns that string unparsed.
 * A null stream or any failure yields null, and errors are only logged.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.network.HttpUtil;
import com.brivitec.brivitec.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 简单解析器
 * 
 */
public class SimpleParser implements IParser {
  public static final String TAG = "SimpleParser";

  @Override
  public Object parse(InputStream in) {
    Object result = null;

    // A null stream returns null at once, before the try block, so the finally block never sees a
    // null stream.
    if (null == in)
      return result;

    try {
      String jsonString = HttpUtil.inputStream2String(in);
      LogUtil.d(TAG, jsonString);
      result = jsonString;
    } catch (IOException e) {
      LogUtil.e(TAG, e.toString());
    } catch (Exception e) {
      LogUtil.e(TAG, e.toString());
    } finally {
      // Closing in finally releases the stream whether or not the read succeeded; a failure while
      // closing is only logged.
      try {
        if (null != in) {
          in.close();
        }
      } catch (IOException e) {
        LogUtil.e(TAG, e.toString());
      }
    }

    return result;
  }
}
