/*
 * Builds an ArrayList of Feed objects from the response's data array, one per element in order.
 * For each element the scalar fields are copied by name, an optional img array becomes a list of
 * Image objects, and an optional pet object becomes the feed's Pet, tagged with the element's
 * friend_id. Unlike the detail parser, missing img or pet parts are skipped here, so those fields
 * stay at whatever Feed and Pet default to.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.Feed;
import com.brivitec.brivitec.model.Image;
import com.brivitec.brivitec.model.Pet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedListParser extends BaseParser {

    @Override
    protected Object parseDataContent(String jsonString)
            throws JSONException {
        ArrayList<Feed> feeds = new ArrayList<Feed>();
        JSONObject obj = new JSONObject(jsonString);
        JSONArray dataObj = obj.optJSONArray("data");
        // A missing or non-array data field returns an empty list rather than null.
        if (dataObj != null) {

            int size = dataObj.length();
            Feed feed;
            JSONObject petObj;
            Pet pet;
            JSONObject fObj;
            for (int i = 0; i < size; i++) {
                feed = new Feed();
                fObj = dataObj.getJSONObject(i);
                // "000" is appended to scale the value by 1000 before parsing, e.g. "1400000000"
                // becomes 1400000000000; an absent create_time gives "000", which parses to 0,
                // while non-numeric text throws NumberFormatException.
                feed.setCreate_time(Long.parseLong(fObj.optString("create_time") + "000"));
                feed.setHeight(fObj.optInt("height"));
                feed.setItem_id(fObj.optString("item_id"));
                feed.setLat(fObj.optString("lat"));
                feed.setLng(fObj.optString("lng"));
                feed.setLike_sum(fObj.optInt("like_sum"));
                feed.setTitle(fObj.optString("title"));
                feed.setSummary(fObj.optString("summary"));
                feed.setWidth(fObj.optInt("width"));
                feed.setComment_sum(fObj.optInt("comment_sum"));
                feed.setIsliked(fObj.optInt("isliked"));
                JSONArray imgArray = fObj.optJSONArray("img");
                // Without an img array, setImgs is never called for this feed.
                if (null != imgArray) {
                    JSONObject imgObj;
                    Image image;
                    int imgSize = imgArray.length();
                    ArrayList<Image> imgs = new ArrayList<Image>();
                    for (int k = 0; k < imgSize; k++) {
                        // getJSONObject throws JSONException if an entry is not an object, which
                        // ends the whole parse and makes BaseParser.parse return null.
                        imgObj = imgArray.getJSONObject(k);
                        image = new Image();
                        image.setBigImg(imgObj.optString("largeimg"));
                        image.setSmallImg(imgObj.optString("smallimg"));
                        imgs.add(image);
                    }
                    feed.setImgs(imgs);
                }
                petObj = fObj.optJSONObject("pet");
                // Without a pet object the feed is still added, just with no Pet set.
                if (petObj != null) {
                    pet = new Pet();
                    pet.setJid(petObj.optString("jid"));
                    pet.setPid(petObj.optString("pet_id"));
                    pet.setName(petObj.optString("petname"));
                    pet.setGender(petObj.optString("gender"));
                    pet.setSignature(petObj.optString("signature"));
                    pet.setKind(petObj.optString("variety"));
                    pet.setBirthday(petObj.optString("birthday"));
                    pet.setProfile_url(petObj.optString("imgurl"));
                    // The user id comes from the outer feed element's friend_id, not from the pet
                    // object.
                    pet.setUid(fObj.optString("friend_id"));
                    feed.setPet(pet);
                }
                feeds.add(feed);
            }
        }
        return feeds;
    }
}
