/*
 * Deletes a given IM user's locally stored messages from t_message through the shared
 * DBOpenHelper.
 */
package com.brivitec.brivitec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 本地保存的邀请、通知消息（t_message）
 */
public class InviteMessgeDao {
	private DBOpenHelper openHelper;

	public InviteMessgeDao(Context context) {
		openHelper = DBOpenHelper.getInstance(context);
	}

	/**
	 * 删除来自该 IM 用户的消息
	 */
	public void deleteMessage(String username) {
		// Locks on the shared helper; a failed delete is printed and ignored, and the database is
		// closed either way.
		synchronized (openHelper) {
			SQLiteDatabase database = openHelper.getWritableDatabase();
			try {
				database.delete("t_message", "username=?", new String[] { username });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.close();
			}
		}
	}
}
