/*
 * Fills a DUserInfo by hand from the "data" object of a JSON response, one setter per key. The opt
 * getters turn a missing key into an empty string, 0 or NaN instead of an exception.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.DUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserInfo解析器
 * 
 */
public class UserInfoDataParser extends BaseParser {
	@Override
	protected Object parseDataContent(String content) throws JSONException {
		DUserInfo userInfo = new DUserInfo();
		
		JSONObject object = new JSONObject(content);//user info 数据
		
		// The response must carry a "data" object, because it is used below without a null check.
		JSONObject data = object.optJSONObject("data");
		userInfo.setId(data.optInt("id"));
		userInfo.setUid(data.optString("user_id"));
		userInfo.setNickName(data.optString("nickname"));
		userInfo.setUserProfileUrl(data.optString("profile_image_url"));
		userInfo.setJid(data.optString("im_username"));
		userInfo.setJid_pwd(data.optString("im_password"));
		userInfo.setGender(data.optString("gender"));
		userInfo.setAddress(data.optString("address"));
		userInfo.setLat(data.optString("lat"));
		userInfo.setLng(data.optString("lng"));
		
		userInfo.setFollows(data.optInt("follows"));
		userInfo.setFuns(data.optInt("funs"));
		userInfo.setRelation(data.optInt("relation"));
		userInfo.setToken(data.optString("token"));
		userInfo.setSignature(data.optString("signature"));
		
		// optDouble yields NaN, not 0, when "distance" is absent.
		userInfo.setDistance(data.optDouble("distance"));
		userInfo.setVariety(data.optString("variety"));
		// Falls back to "location" only when the "address" key is absent; an address that is
		// present but empty is kept.
		if (!data.has("address")) {
			userInfo.setAddress(data.optString("location"));
		}
		
		userInfo.setOther_id(data.optString("other_id"));
		userInfo.setBirthday(data.optString("birthday"));
		userInfo.setLast_time(data.optString("last_time"));
		
		// The same im_username and im_password values also went into setJid and setJid_pwd above,
		// so both pairs hold identical strings.
		userInfo.setIm_username(data.optString("im_username"));
		userInfo.setIm_password(data.optString("im_password"));
		
		return userInfo;
	}
}
