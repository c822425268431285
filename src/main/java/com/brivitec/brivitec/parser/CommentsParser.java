/*
 * Builds an ArrayList of Comment objects by copying named fields from each object in the
 * response's data array, keeping the element order.
 */
package com.brivitec.brivitec.parser;

import com.brivitec.brivitec.model.Comment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明：评论列表返回结果
 */
public class CommentsParser extends BaseParser {
    @Override
    protected Object parseDataContent(String jsonString)
            throws JSONException {
        Comment comment;
        ArrayList<Comment> response = new ArrayList<Comment>();

        JSONObject obj = new JSONObject(jsonString);
        JSONArray arrayObj = obj.optJSONArray("data");
        // Expects data to be present as an array whose elements are JSON objects; each element is
        // cast directly, and fields absent from it become empty strings or false through the opt
        // getters.
        int length = arrayObj.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = (JSONObject) arrayObj.get(i);
            comment = new Comment();
            comment.setComment_id(item.optString("comment_id"));
            comment.setComment_txt(item.optString("comment_txt"));
            // Appending three zeros multiplies the timestamp text by 1000, e.g. "1400000000"
            // becomes "1400000000000"; a missing create_time yields just "000".
            comment.setCreate_time(item.optString("create_time") + "000");
            comment.setDelete(item.optBoolean("delete"));
            comment.setNickname(item.optString("nickname"));
            comment.setPost_time_friend(item.optString("post_time_friend"));
            comment.setUser_avatar(item.optString("user_avatar"));
            comment.setShare_id(item.optString("share_id"));
            comment.setUser_id(item.optString("user_id"));
            response.add(comment);
        }
        return response;
    }
}
