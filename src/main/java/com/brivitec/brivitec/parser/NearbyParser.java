/*
 * Reads a nearby-users response into a NearbyResponse: top-level code and msg are copied, and each
 * object in the data array becomes a Pet whose fields are filled from user-level keys such as
 * nickname and profile_image_url. The resulting list keeps the array order and is always set on
 * the response.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.NearbyResponse;
import com.brivitec.brivitec.model.Pet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyParser extends BaseParser {

    @Override
    protected Object parseDataContent(String jsonString)
            throws JSONException {
        NearbyResponse response = new NearbyResponse();
        JSONObject obj = new JSONObject(jsonString);
        JSONArray arrayObj = obj.optJSONArray("data");
        // Requires data to be present as an array of objects, since its length is read before any
        // check and each element is cast directly.
        int length = arrayObj.length();
        response.setCode(obj.optInt("code"));
        response.setMsg(obj.optString("msg"));
        ArrayList<Pet> pets = new ArrayList<Pet>();
        Pet pet;
        for (int i = 0; i < length; i++) {
            JSONObject item = (JSONObject) arrayObj.get(i);
            pet = new Pet();
            pet.setName(item.optString("nickname"));
            pet.setGender(item.optString("gender"));
            // userid is read as an integer and turned into text for both the pet id and the user
            // id, e.g. 42 gives "42" and a missing userid gives "0".
            pet.setPid(item.optInt("userid") + "");
            pet.setUid(item.optInt("userid") + "");
            // The IM name uses the key IMusername, while the chat name below uses chatusername.
            pet.setJid(item.optString("IMusername"));
            pet.setBirthday(item.optString("birthday"));
            pet.setProfile_url(item.optString("profile_image_url"));
            pet.setLast_time(item.optString("last_date"));
            pet.setIsFollowing(item.optInt("isfollow"));
            pet.setDistance(item.optString("distance"));
            pet.setAddress(item.optString("address"));
            pet.setSignature(item.optString("signature"));
            pet.setChatuseranme(item.optString("chatusername"));
            pet.setModelid(item.optInt("modelid"));
            pet.setGongzhonghao(item.optString("gongzhonghao"));
            pet.setQiyemingcheng(item.optString("qiyemingcheng"));
            pet.setQiyebianma(item.optString("qiyebianma"));
            pet.setLianxidianhua(item.optString("lianxidianhua"));
            pets.add(pet);
        }
        response.setPets(pets);
        return response;
    }

}
