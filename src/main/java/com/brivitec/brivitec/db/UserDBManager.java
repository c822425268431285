/*
 * Stores the user's profile in the SQLite table t_user and reads it back as a DUserInfo. Every
 * public method locks on the open helper, opens a database, does one job and closes that database
 * in finally, so no connection is kept between calls. addUserInof replaces the table's contents
 * with one row, updateUser rewrites the row whose other_id matches, and getUser maps the first row
 * through getUserByCursor. Exceptions are caught inside each method, so callers see a failure only
 * as a null result or an unchanged table.
 */
package com.brivitec.brivitec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivitec.brivitec.model.DUserInfo;
import com.brivitec.brivitec.model.Pet;

public class UserDBManager {
	private static final String TAG = "UserDBManager";
	/**
	 * Set once in the constructor; its instance is also the monitor every method synchronizes on.
	 */
	private DBOpenHelper openHelper;

	public UserDBManager(Context context) {
		openHelper = DBOpenHelper.getInstance(context);
	}


	/**
	 * 删除表中所有数据
	 * 
	 */
	public void deleteAll() {
		// Holding the helper's lock serializes this call with the other methods here, each of
		// which closes the database it opened when it finishes.
		synchronized (openHelper) {
			SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
			try {
				sqLiteDatabase.delete("t_user", null, null);
			} catch (Exception e) {
				// fillInStackTrace only refreshes the exception's trace; nothing is logged or
				// rethrown, so a failed delete is silent to the caller.
				e.fillInStackTrace();
			} finally {
				if (sqLiteDatabase != null) {
					sqLiteDatabase.close();
				}
			}
		}
	}

	/**
	 * 删除表中指定id的数据
	 * 
	 */
	public void deleteById(int other_id) {
		synchronized (openHelper) {
			SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
			try {
				// Rows are matched on other_id, not _id; the int is bound as text, so 42 becomes
				// "42".
				String whereClause = "other_id=?";
				String[] whereArgs = { String.valueOf(other_id) };
				sqLiteDatabase.delete("t_user", whereClause,
						whereArgs);
			} catch (Exception e) {
				e.fillInStackTrace();
			} finally {
				if (sqLiteDatabase != null) {
					sqLiteDatabase.close();
				}
			}
		}
	}

	/**
	 * Replaces whatever is in t_user with a single row built from user_info; a null argument does
	 * nothing.
	 */
	public void addUserInof(DUserInfo user_info) {

		synchronized (openHelper) {

			if (user_info != null) {
				SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
				try {
					// The delete and the insert share one transaction: if any step throws,
					// setTransactionSuccessful is skipped and endTransaction rolls back, leaving
					// the previous row in place.
					sqLiteDatabase.beginTransaction();
					sqLiteDatabase.delete("t_user", null, null);
					ContentValues values = new ContentValues();
					values.put("address",
							user_info.getAddress());
					values.put("gender",
							user_info.getGender());
					values.put("jid", user_info.getJid());
					values.put("jid_pwd",
							user_info.getJid_pwd());
					values.put("lat", user_info.getLat());
					values.put("lng", user_info.getLng());
					// The name column takes getNickName while the nickname column below takes
					// getNickname; getUserByCursor reads both back into setNickName.
					values.put("name",
							user_info.getNickName());
					values.put("other_id",
							user_info.getOtherId());
					values.put("profile_image_url",
							user_info.getUserProfileUrl());
					values.put("uid", user_info.getUid());
					values.put("token", user_info.getToken());
					values.put("nickname",
							user_info.getNickname());
					values.put("chongdianleixing",
							user_info.getChongdianleixing());
					values.put("chexing",
							user_info.getChexing());
					values.put("signature",
							user_info.getSignature());
					values.put("photovision",
							user_info.getPhotovision());

					sqLiteDatabase.insert("t_user", null, values);
					sqLiteDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (sqLiteDatabase != null) {
						// endTransaction commits or rolls back depending on whether
						// setTransactionSuccessful was reached, and it has to run before close.
						sqLiteDatabase.endTransaction();
						sqLiteDatabase.close();
					}
				}
			}
		}
	}

	/**
	 * Overwrites every column of the row whose other_id equals user_info's other_id; if no row
	 * matches, nothing changes and no row is added, unlike addUserInof. This runs outside a
	 * transaction, and a null argument does nothing.
	 */
	public void updateUser(DUserInfo user_info) {

		synchronized (openHelper) {

			if (user_info != null) {
				SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
				try {
					ContentValues values = new ContentValues();
					values.put("address",
							user_info.getAddress());
					values.put("gender",
							user_info.getGender());
					values.put("jid", user_info.getJid());
					values.put("jid_pwd",
							user_info.getJid_pwd());
					values.put("lat", user_info.getLat());
					values.put("lng", user_info.getLng());
					values.put("name",
							user_info.getNickName());
					values.put("other_id",
							user_info.getOtherId());
					values.put("profile_image_url",
							user_info.getUserProfileUrl());
					values.put("uid", user_info.getUid());
					values.put("token", user_info.getToken());
					values.put("nickname",
							user_info.getNickname());
					values.put("chongdianleixing",
							user_info.getChongdianleixing());
					values.put("chexing",
							user_info.getChexing());
					values.put("signature",
							user_info.getSignature());
					values.put("photovision",
							user_info.getPhotovision());
					String whereClause = "other_id=?";
					String[] whereArgs = { String.valueOf(user_info
							.getOtherId()) };
					sqLiteDatabase.update("t_user", values,
							whereClause, whereArgs);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (sqLiteDatabase != null) {
						sqLiteDatabase.close();
					}
				}
			}
		}
	}

	/**
	 * Returns the first row of t_user as a DUserInfo, or null when the table is empty or the query
	 * throws.
	 */
	public DUserInfo getUser() {
		synchronized (openHelper) {

			SQLiteDatabase database = openHelper.getReadableDatabase();
			Cursor cursor = null;
			DUserInfo user_info = null;
			try {
				cursor = database.query("t_user", null, null, null,
						null, null, null);
				// moveToFirst returns false on an empty result, leaving user_info null.
				if (cursor != null && cursor.moveToFirst()) {
					user_info = getUserByCursor(cursor, database);

				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (database != null) {
					database.close();
				}
			}
			return user_info;
		}
	}

	/**
	 * Copies the cursor's current row into a new DUserInfo, looking columns up by name so their
	 * order in the table does not matter; the cursor must already sit on a row.
	 */
	private DUserInfo getUserByCursor(Cursor cursor, SQLiteDatabase database) {
		DUserInfo duser = new DUserInfo();

		duser.setId(cursor.getInt(cursor.getColumnIndex("_id")));

		duser.setNickName(cursor.getString(cursor
				.getColumnIndex("name")));

		duser.setUserProfileUrl(cursor.getString(cursor
				.getColumnIndex("profile_image_url")));

		duser.setJid(cursor.getString(cursor
				.getColumnIndex("jid")));

		duser.setJid_pwd(cursor.getString(cursor
				.getColumnIndex("jid_pwd")));

		duser.setGender(cursor.getString(cursor
				.getColumnIndex("gender")));
		
		duser.setAddress(cursor.getString(cursor
				.getColumnIndex("address")));
		
		duser.setLat(cursor.getString(cursor
				.getColumnIndex("lat")));
		
		duser.setLng(cursor.getString(cursor
				.getColumnIndex("lng")));
		
		duser.setUid(cursor.getString(cursor
				.getColumnIndex("uid")));
		
		duser.setOtherId(cursor.getString(cursor
				.getColumnIndex("other_id")));
		duser.setToken(cursor.getString(cursor
				.getColumnIndex("token")));

		// This second setNickName call takes the nickname column and replaces the value read from
		// name above.
		duser.setNickName(cursor.getString(cursor
				.getColumnIndex("nickname")));
		duser.setChongdianleixing(cursor.getString(cursor
				.getColumnIndex("chongdianleixing")));
		duser.setChexing(cursor.getString(cursor
				.getColumnIndex("chexing")));
		duser.setSignature(cursor.getString(cursor
				.getColumnIndex("signature")));
		duser.setPhotovision(cursor.getString(cursor
				.getColumnIndex("photovision")));

		return duser;
	}

	/**
	 * Maps the cursor's current row to a Pet by column name; the variety column fills the kind
	 * field and _id is read as a string.
	 */
	private Pet getPetByCursor(Cursor cursor) {
		Pet pet = new Pet();
		pet.setUid(cursor.getString(cursor.getColumnIndex("uid")));
		pet.setBirthday(cursor.getString(cursor
				.getColumnIndex("birthday")));
		pet.setGender(cursor.getString(cursor
				.getColumnIndex("gender")));

		pet.setId(cursor.getString(cursor.getColumnIndex("_id")));

		pet.setName(cursor.getString(cursor.getColumnIndex("name")));

		pet.setPid(cursor.getString(cursor.getColumnIndex("pid")));

		pet.setProfile_url(cursor.getString(cursor
				.getColumnIndex("profile_image_url")));

		pet.setSignature(cursor.getString(cursor
				.getColumnIndex("signature")));

		pet.setAddress(cursor.getString(cursor
				.getColumnIndex("address")));

		pet.setKind(cursor.getString(cursor
				.getColumnIndex("variety")));

		return pet;
	}

}
