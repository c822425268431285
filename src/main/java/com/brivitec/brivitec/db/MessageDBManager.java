/*
 * Counts unread rows in t_message through the shared DBOpenHelper, holding its lock for the query.
 */
package com.brivitec.brivitec.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 本地消息（t_message）的未读数
 */
public class MessageDBManager {
	private DBOpenHelper openHelper;

	public MessageDBManager(Context context) {
		openHelper = DBOpenHelper.getInstance(context);
	}

	public int getUnReadNumber() {
		synchronized (openHelper) {
			SQLiteDatabase database = openHelper.getReadableDatabase();
			Cursor cursor = null;
			int number = 0;
			try {
				// Rows with is_read 0 count as unread; on any query failure the method returns 0
				// and still closes the cursor and database.
				cursor = database.rawQuery("SELECT COUNT(*) FROM t_message WHERE is_read=?", new String[] { "0" });
				if (cursor.moveToFirst()) {
					number = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				database.close();
			}
			return number;
		}
	}
}
