/*
 * Read-only fields named like the JSON keys ChatActivity writes: url for images, and path, size
 * and second for voice.
 */
package com.brivitec.brivitec.model;

/**
 * 聊天中的图片或语音文件
 */
public class ChatFile {

	private String path;
	private String url;
	private int size;
	private int second;

	public String getPath() {
		return path;
	}

	public String getUrl() {
		return url;
	}

	public int getSize() {
		return size;
	}

	public int getSecond() {
		return second;
	}
}
