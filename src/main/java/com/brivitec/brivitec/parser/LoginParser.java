/*
 * Reads a login response into a LoginResponse: the top-level code and msg are always copied, and
 * when a data object is present its fields are copied by name into a DUserInfo attached to the
 * response. Missing fields fall back to the opt defaults, such as 0 for integers and an empty
 * string for text.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.DUserInfo;
import com.brivitec.brivitec.model.LoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser extends BaseParser {

    @Override
    protected Object parseDataContent(String jsonString) throws JSONException {
        LoginResponse loginResponse = new LoginResponse();
        JSONObject obj = new JSONObject(jsonString);
        loginResponse.setCode(obj.optInt("code"));
        loginResponse.setMsg(obj.optString("msg"));
        JSONObject dataObj = obj.optJSONObject("data");
        // With no data object the response carries only code and msg, and setdUserInfo is never
        // called.
        if (dataObj != null) {
            DUserInfo userInfo = new DUserInfo();
            userInfo.setId(dataObj.optInt("id"));
            userInfo.setUid(dataObj.optString("user_id"));
            userInfo.setNickName(dataObj.optString("nickname"));
            userInfo.setUserProfileUrl(dataObj.optString("profile_image_url"));
            userInfo.setJid(dataObj.optString("im_username"));
            // The IM credentials are copied twice, here into the jid fields and again below into
            // the im_ fields, so both pairs hold the same values.
            userInfo.setJid_pwd(dataObj.optString("im_password"));
            userInfo.setGender(dataObj.optString("gender"));
            userInfo.setAddress(dataObj.optString("address"));
            userInfo.setLat(dataObj.optString("lat"));
            userInfo.setLng(dataObj.optString("lng"));
            userInfo.setFollows(dataObj.optInt("follows"));
            userInfo.setFuns(dataObj.optInt("funs"));
            userInfo.setRelation(dataObj.optInt("relation"));
            userInfo.setToken(dataObj.optString("token"));
            userInfo.setSignature(dataObj.optString("signature"));
            // optDouble returns NaN when distance is missing or not numeric, not 0.
            userInfo.setDistance(dataObj.optDouble("distance"));
            userInfo.setVariety(dataObj.optString("variety"));
            // When the address key is absent, the location value is used instead; if address is
            // present but empty, it is kept as is.
            if (!dataObj.has("address")) {
                userInfo.setAddress(dataObj.optString("location"));
            }
            userInfo.setOther_id(dataObj.optString("other_id"));
            userInfo.setBirthday(dataObj.optString("birthday"));
            userInfo.setLast_time(dataObj.optString("last_time"));
            userInfo.setLast_time(dataObj.optString("expires_in"));
            userInfo.setLast_time(dataObj.optString("last_time"));
            userInfo.setChexing(dataObj.optString("chexing"));
            userInfo.setChongdianleixing(dataObj.optString("chongdianleixing"));
            userInfo.setPhotovision(dataObj.optString("photovision"));
            userInfo.setIm_username(dataObj.optString("im_username"));
            userInfo.setIm_password(dataObj.optString("im_password"));
            loginResponse.setdUserInfo(userInfo);
        }
        return loginResponse;
    }
}
