/*
 * Reads screen_name and profile_image_url from the top level of the response, not from a "data"
 * object, into a new DUserInfo; every other field keeps its default.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.DUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserInfo解析器
 * 
 */
public class UserInfoParser extends BaseParser {
	@Override
	protected Object parseDataContent(String content) throws JSONException {
		DUserInfo userInfo = new DUserInfo();
		
		JSONObject object = new JSONObject(content);//user info 数据
		// getString throws JSONException if either key is missing, so both keys are required.
		userInfo.setNickName(object.getString("screen_name"));
		userInfo.setUserProfileUrl(object.getString("profile_image_url"));
		
		return userInfo;
	}
}
