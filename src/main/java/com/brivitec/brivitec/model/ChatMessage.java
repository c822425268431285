/*
 * Plain holder for one chat row; ChatActivity fills it with a row layout constant from
 * ChatAdapter, the peer head image URL, and success set to true.
 */
package com.brivitec.brivitec.model;

/**
 * 聊天消息：content 为文字，或 ChatFile、ChatPosition 的 JSON
 */
public class ChatMessage {

	private boolean success;
	private String content;
	private int itemType;
	/**
	 * ChatActivity sets this only for location rows; other rows keep the default 0.
	 */
	private int type;
	private String toHeadUrl;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getToHeadUrl() {
		return toHeadUrl;
	}

	public void setToHeadUrl(String toHeadUrl) {
		this.toHeadUrl = toHeadUrl;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
