/*
 * Keeps a local SQLite copy of the t_dianzhuang table. A whole list replaces the table's contents.
 * Reads either rebuild Dianzhuang objects for one type or check whether an id is stored. Every
 * public method locks the shared open helper, opens a database from it, and closes that database
 * and any cursor in finally before the lock is released, so calls that share the helper run one at
 * a time. Errors are caught inside each method rather than thrown, so callers get an empty or
 * default result.
 */
package com.brivitec.brivitec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivitec.brivitec.model.Dianzhuang;

import java.util.ArrayList;

public class DianzhuangDBManager {
    private static final String TAG = "DianzhuangDBManager";


    /* Field */

    private DBOpenHelper openHelper;

    /* Constructor */

    public DianzhuangDBManager(Context context) {
        openHelper = DBOpenHelper.getInstance(context);
    }

    /**
     * 清空电装表后写入列表中的全部电装
     *
     */
    public void AddDianzhuang(ArrayList<Dianzhuang> dianzhuangs){
        synchronized (openHelper){
            // A null list leaves the table untouched, while an empty list still clears it and
            // inserts nothing.
            if(dianzhuangs == null){
                return;
            }
            SQLiteDatabase database = openHelper.getWritableDatabase();
            try{
                // Clears every row first, so afterwards the table holds only the given list. No
                // transaction wraps the delete and the inserts, so an exception partway leaves the
                // table cleared and holding only the rows inserted before it.
                database.delete("t_dianzhuang",null,null);
                for (Dianzhuang dianzhuang:dianzhuangs
                ){
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id",dianzhuang.getId());
                    contentValues.put("title",dianzhuang.getTitle());
                    contentValues.put("lat",dianzhuang.getLat());
                    contentValues.put("lng",dianzhuang.getLng());
                    contentValues.put("chexing",dianzhuang.getChexing());
                    contentValues.put("pingfen",dianzhuang.getPingfen());
                    contentValues.put("isrenzheng",dianzhuang.getIsrenzheng());
                    contentValues.put("tel",dianzhuang.getTel());
                    contentValues.put("price",dianzhuang.getPrice());
                    contentValues.put("address",dianzhuang.getAddress());
                    contentValues.put("type",dianzhuang.getType());
                    // One row per list element; all eleven fields of the Dianzhuang are copied
                    // into columns of the same names.
                    database.insert("t_dianzhuang",null,contentValues);
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(database != null){
                    database.close();
                }
            }
        }
    }

    /**
     * 用ID查询电装，存在时返回其ID，否则返回“其他”
     *
     * @param id 电装ID
     * @return 电装ID或“其他”
     */
    public  String getDianzhuangById(String id){
        synchronized (openHelper){
            SQLiteDatabase database = openHelper.getReadableDatabase();
            Cursor cursor = null;
            String result = "其他";
            // Returns the id of the last matching row, or "其他" when nothing matches or the query
            // fails. A null id becomes the text "null" through String.valueOf.
            try{
                // Only the id column is selected, so a match yields the stored id text: asking for
                // "7" returns "7" when such a row exists.
                cursor = database.query("t_dianzhuang", new String[]{"id"},
                        "id=?",
                        new String[]{String.valueOf(id)}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        result = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            }
            return result;
        }
    }

    /**
     * Returns every row whose type equals the argument, each built by getDianzhuangByCursor, or an
     * empty list when none match or the query fails. With a single bound value, IN (?) acts as
     * equality, so type "2" matches rows whose type is "2"; a null type is bound as the text
     * "null".
     */
    public ArrayList<Dianzhuang> getDianzhuangByType(String type){
        synchronized (openHelper){
            SQLiteDatabase database = openHelper.getReadableDatabase();
            Cursor cursor = null;
            ArrayList<Dianzhuang> infos = new ArrayList<>();
            try{
                cursor = database.query("t_dianzhuang",null,
                        "type IN (?)",
                        new String[]{String.valueOf(type)},null,null,null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        infos.add(getDianzhuangByCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            }
            return infos;
        }
    }
    /**
     * 删除所有
     *
     */
    public void deleteAll(){
        synchronized (openHelper){
            SQLiteDatabase database = openHelper.getWritableDatabase();
            try{
                // A null where clause removes every row but keeps the table itself; unlike the
                // other methods, a failure here is not printed.
                database.delete("t_dianzhuang",null,null);
            }catch (Exception e){
                e.fillInStackTrace();
            }finally {
                if(database != null){
                    database.close();
                }
            }
        }
    }
    /**
     * Maps the current cursor row to a Dianzhuang by looking up each column by name. It therefore
     * needs a cursor that selected all these columns, as the null projection in
     * getDianzhuangByType does; a missing column gives index -1 and the read fails. id and
     * isrenzheng are read as ints and the rest as strings.
     */
    private Dianzhuang getDianzhuangByCursor(Cursor cursor){
        Dianzhuang info = new Dianzhuang();
        info.setId(cursor.getInt(cursor.getColumnIndex("id")));
        info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        info.setLat(cursor.getString(cursor.getColumnIndex("lat")));
        info.setLng(cursor.getString(cursor.getColumnIndex("lng")));
        info.setChexing(cursor.getString(cursor.getColumnIndex("chexing")));
        info.setPingfen(cursor.getString(cursor.getColumnIndex("pingfen")));
        info.setIsrenzheng(cursor.getInt(cursor.getColumnIndex("isrenzheng")));
        info.setTel(cursor.getString(cursor.getColumnIndex("tel")));
        info.setPrice(cursor.getString(cursor.getColumnIndex("price")));
        info.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        info.setType(cursor.getString(cursor.getColumnIndex("type")));
        return info;
    }

}
