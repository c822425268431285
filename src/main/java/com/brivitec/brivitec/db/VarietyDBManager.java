/*
 * Caches the variety list in the SQLite table t_variety and answers lookups from it. addVarieties
 * clears and refills the table, getVarietiesByPetId returns every row for one pid, and
 * getVarietyNameById maps a variety_id to its name. Each method locks on the open helper, opens
 * the database and closes it before returning.
 */
package com.brivitec.brivitec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivitec.brivitec.model.Variety;

import java.util.ArrayList;

public class VarietyDBManager {
	private static final String TAG = "VarietyDBManager";
	private DBOpenHelper openHelper;

	public VarietyDBManager(Context context) {
		openHelper = DBOpenHelper.getInstance(context);
	}

	public void deleteAll() {
		synchronized (openHelper) {
			SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
			try {
				// As in deleteAll of the user table, a thrown exception is only refreshed with
				// fillInStackTrace, so the caller gets no sign of failure.
				sqLiteDatabase.delete("t_variety", null, null);
			} catch (Exception e) {
				e.fillInStackTrace();
			} finally {
				if (sqLiteDatabase != null) {
					sqLiteDatabase.close();
				}
			}
		}
	}

	public String getVarietyNameById(String varietyId) {
		synchronized (openHelper) {
			SQLiteDatabase sqLiteDatabase = openHelper.getReadableDatabase();
			Cursor cursor = null;
			// Returned unchanged when no row matches or the query throws.
			String varietyName = "其他";
			try {
				String whereClause = "variety_id=?";
				String[] whereArgs = { String.valueOf(varietyId) };
				String[] columns = { "name" };// 一次行查一列
				cursor = sqLiteDatabase.query("t_variety", columns,
						whereClause, whereArgs, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					// If several rows share the variety_id, each pass overwrites varietyName, so
					// the last row's name wins.
					do {
						varietyName = cursor.getString(0);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (sqLiteDatabase != null) {
					sqLiteDatabase.close();
				}
			}
			return varietyName;
		}
	}

	/**
	 * This runs outside a transaction: the delete takes effect first, so an exception partway
	 * through the loop leaves only the rows inserted before it. An empty list just clears the
	 * table; null does nothing.
	 */
	public void addVarieties(ArrayList<Variety> varieties) {
		synchronized (openHelper) {

			if (varieties != null) {
				SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
				try {
					sqLiteDatabase.delete("t_variety", null, null);
					for (Variety variety : varieties) {
						ContentValues values = new ContentValues();
						values.put("pid",
								variety.getPetId());
						values.put("name", variety.getName());
						values.put("variety_id", variety.getVarietyId());// 添加ID
						values.put("name_index", variety.getIndex());
						sqLiteDatabase.insert("t_variety", null, values);
					}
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
	 * Returns an empty list, never null, when no rows match or the query fails.
	 */
	public ArrayList<Variety> getVarietiesByPetId(int pet_id) {
		synchronized (openHelper) {
			SQLiteDatabase sqLiteDatabase = openHelper.getReadableDatabase();
			Cursor cursor = null;
			ArrayList<Variety> varietyList = new ArrayList<>();
			try {
				String whereClause = "pid=?";
				String[] whereArgs = { String.valueOf(pet_id) };
				cursor = sqLiteDatabase.query("t_variety", null,
						whereClause, whereArgs, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						varietyList.add(getVarietyByCursor(cursor));
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (sqLiteDatabase != null) {
					sqLiteDatabase.close();
				}
			}
			return varietyList;
		}
	}

	/**
	 * Reads the current row by column name; name_index is read as text, while variety_id and pid
	 * are read as ints.
	 */
	private Variety getVarietyByCursor(Cursor cursor) {
		Variety variety = new Variety();
		variety.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		variety.setVarietyId(cursor.getInt(cursor.getColumnIndex("variety_id")));//添加ID
		variety.setPetId(cursor.getInt(cursor.getColumnIndex("pid")));
		variety.setName(cursor.getString(cursor.getColumnIndex("name")));
		variety.setIndex(cursor.getString(cursor.getColumnIndex("name_index")));
		return variety;
	}
}
