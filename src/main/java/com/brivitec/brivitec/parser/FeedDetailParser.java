/*
 * Builds one Feed from the response's data object: scalar fields are copied by name, the img array
 * becomes a list of Image objects, and the nested pet object becomes the feed's Pet. Every nested
 * part is read without a presence check, so the response must carry data, img and pet.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.Feed;
import com.brivitec.brivitec.model.Image;
import com.brivitec.brivitec.model.Pet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedDetailParser extends BaseParser {

    @Override
    protected Object parseDataContent(String jsonString)
            throws JSONException {
        JSONObject obj = new JSONObject(jsonString);
        JSONObject dataObj = obj.optJSONObject("data");
        Feed feed = new Feed();
        // Appending "000" multiplies the seconds text by 1000 before parsing, e.g. "1400000000"
        // gives 1400000000000; a missing create_time gives "000", which parses to 0.
        feed.setCreate_time(Long.parseLong(dataObj.optString("create_time") + "000"));
        feed.setHeight(dataObj.optInt("height"));
        feed.setItem_id(dataObj.optString("item_id"));
        feed.setLat(dataObj.optString("lat"));
        feed.setLng(dataObj.optString("lng"));
        feed.setLike_sum(dataObj.optInt("like_sum"));
        feed.setTitle(dataObj.optString("title"));
        feed.setSummary(dataObj.optString("summary"));
        feed.setWidth(dataObj.optInt("width"));
        feed.setComment_sum(dataObj.optInt("comment_sum"));
        feed.setIsliked(dataObj.optInt("isliked"));
        // The img array must be present; each entry maps largeimg to the big image and smallimg to
        // the small image.
        JSONArray imgArray = dataObj.optJSONArray("img");
        JSONObject imgObj;
        Image image;
        int imgSize = imgArray.length();
        ArrayList<Image> imgs = new ArrayList<Image>();
        for (int k = 0; k < imgSize; k++) {
            imgObj = imgArray.getJSONObject(k);
            image = new Image();
            image.setBigImg(imgObj.optString("largeimg"));
            image.setSmallImg(imgObj.optString("smallimg"));
            imgs.add(image);
        }
        feed.setImgs(imgs);
        // The pet object must be present; its keys differ from the Pet setters, e.g. variety fills
        // kind and imgurl fills the profile URL.
        JSONObject petObj = dataObj.optJSONObject("pet");
        Pet pet = new Pet();
        pet.setJid(petObj.optString("jid"));
        pet.setPid(petObj.optString("pet_id"));
        pet.setName(petObj.optString("petname"));
        pet.setGender(petObj.optString("gender"));
        pet.setSignature(petObj.optString("signature"));
        pet.setKind(petObj.optString("variety"));
        pet.setBirthday(petObj.optString("birthday"));
        pet.setProfile_url(petObj.optString("imgurl"));
        feed.setPet(pet);
        return feed;
    }

}
