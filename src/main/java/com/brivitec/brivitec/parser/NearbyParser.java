package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.NearbyResponse;
import com.brivitec.brivitec.model.Pet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps code, msg and the nearby users in a NearbyResponse. "data" must be an array: a missing one
 * makes length() throw a NullPointerException that escapes parse(). Each element must be a JSON
 * object, or the cast fails.
 */
public class NearbyParser extends BaseParser {

    @Override
    protected Object parseDataContent(String jsonString)
            throws JSONException {
        NearbyResponse response = new NearbyResponse();
        JSONObject obj = new JSONObject(jsonString);
        JSONArray arrayObj = obj.optJSONArray("data");
        int length = arrayObj.length();
        response.setCode(obj.optInt("code"));
        response.setMsg(obj.optString("msg"));
        ArrayList<Pet> pets = new ArrayList<Pet>();
        Pet pet;
        for (int i = 0; i < length; i++) {
            JSONObject array = (JSONObject) arrayObj.get(i);
            pet = new Pet();
            pet.setName(array.optString("nickname"));
            pet.setGender(array.optString("gender"));
            // pid and uid both come from "userid" read as an int, so an absent or non-numeric id
            // becomes "0".
            pet.setPid(array.optInt("userid") + "");
            pet.setUid(array.optInt("userid") + "");
            pet.setJid(array.optString("IMusername"));
            pet.setBirthday(array.optString("birthday"));
            pet.setProfile_url(array.optString("profile_image_url"));
            pet.setLast_time(array.optString("last_date"));
            pet.setIsFollowing(array.optInt("isfollow"));
            pet.setDistance(array.optString("distance"));
            pet.setAddress(array.optString("address"));
            pet.setSignature(array.optString("signature"));
            pet.setChatuseranme(array.optString("chatusername"));
            pet.setModelid(array.optInt("modelid"));
            pet.setGongzhonghao(array.optString("gongzhonghao"));
            pet.setQiyemingcheng(array.optString("qiyemingcheng"));
            pet.setQiyebianma(array.optString("qiyebianma"));
            pet.setLianxidianhua(array.optString("lianxidianhua"));
            pets.add(pet);
        }
        response.setPets(pets);
        return response;
    }

}
