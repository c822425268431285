/*
 * Reads a user profile response into a DUserInfo: user id, IM name, follow counts and relation
 * come from the data object, and each object in its optional petInfo array becomes a Pet in the
 * user's pet list.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.DUserInfo;
import com.brivitec.brivitec.model.Pet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PetInfoParser extends BaseParser {

    @Override
    protected Object parseDataContent(String jsonString)
            throws JSONException {
        DUserInfo userInfo = new DUserInfo();
        Pet p;
        JSONObject obj = new JSONObject(jsonString);
        JSONObject data = obj.optJSONObject("data");
        // The data object must be present; optJSONObject returns null when it is missing or not an
        // object.
        userInfo.setUid(data.optString("user_id"));
        userInfo.setJid(data.optString("im_username"));
        userInfo.setFollows(data.optInt("follows"));
        userInfo.setFuns(data.optInt("funs"));
        userInfo.setRelation(data.optInt("relation"));
        JSONArray petInfo = data.optJSONArray("petInfo");
        // Without a petInfo array setPets is never called, so the pet list keeps whatever
        // DUserInfo starts with.
        if (petInfo != null) {
            int length = petInfo.length();
            ArrayList<Pet> pets = new ArrayList<Pet>();
            for (int i = 0; i < length; i++) {
                // Each petInfo entry is cast directly to JSONObject; its keys differ from the
                // setters, e.g. variety fills kind and petname fills name.
                JSONObject petObj = (JSONObject) petInfo.get(i);
                p = new Pet();
                p.setUid(petObj.optString("user_id"));
                p.setPid(petObj.optString("pet_id"));
                p.setKind(petObj.optString("variety"));
                p.setGender(petObj.optString("gender"));
                p.setName(petObj.optString("petname"));
                p.setBirthday(petObj.optString("birthday"));
                p.setProfile_url(petObj.optString("profile_url"));
                p.setAddress(petObj.optString("address"));
                pets.add(p);
            }
            userInfo.setPets(pets);
        }
        return userInfo;
    }

}
