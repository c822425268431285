/*
 * Comment record with a setter for every field and no getters, so nothing in this class reads its
 * values back; delete is the only field that is not a string.
 */
package com.brivitec.brivitec.model;

/**
 * 评论
 */
public class Comment {

	private String comment_id;
	private String comment_txt;
	/**
	 * Both time fields are plain strings; no format is checked here.
	 */
	private String create_time;
	private boolean delete;
	private String nickname;
	private String post_time_friend;
	private String user_avatar;
	private String share_id;
	private String user_id;

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public void setComment_txt(String comment_txt) {
		this.comment_txt = comment_txt;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPost_time_friend(String post_time_friend) {
		this.post_time_friend = post_time_friend;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
