/*
 * Keeps the local t_pet table of Pet records in step with the caller through single deletes, a
 * per-pid replace, a whole-table replace, an in-place update and a full read. Every public method
 * locks the shared DBOpenHelper object, opens a database from it, works inside try/catch and
 * closes the database in finally, so no handle outlives a call. Reads go through getPetByCursor,
 * which maps the columns the write methods fill back onto a new Pet.
 */
package com.brivitec.brivitec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivitec.brivitec.model.Pet;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：宠物model数据库操作类
 */
public class PetDBManager {
    private static final String TAG = "ServiceDBManager";

    /**
     * Source of every database handle and also the monitor all methods synchronize on; managers
     * built with the same helper object serialize their calls against one another.
     */
    private DBOpenHelper openHelper;
    
    public PetDBManager(Context mContext) {
        // Only obtains the helper; no database is opened until a method runs.
        openHelper = DBOpenHelper.getInstance(mContext);
    }
    
    /**
     * 描述：删除本地所有pet数据
     */
    public void deleteAll() {
        // Exceptions from the delete are swallowed, so callers cannot tell whether rows were
        // removed; a failure in getWritableDatabase, being outside the try, does reach the caller.
        synchronized (openHelper) {
            SQLiteDatabase database = openHelper.getWritableDatabase();
            try {
                // A null where clause and null args delete every row in the table.
                database.delete("t_pet", null, null);
            } catch(Exception e) {
                e.fillInStackTrace();
            } finally {
                if(null != database) {
                    database.close();
                }
            }
        }
    }

    /**
     * 描述：通过id删除指定宠物
     */
    public void deleteById(int pid) {
        synchronized (openHelper) {
            SQLiteDatabase database = openHelper.getWritableDatabase();
            try {
                // The int id is bound as text, e.g. 42 becomes "42", and compared against the pid
                // column.
                database.delete("t_pet", "pid=?",
                    new String[] {
                        String.valueOf(pid)
                    });
            } catch(Exception e) {
                e.fillInStackTrace();
            } finally {
                if(null != database) {
                    database.close();
                }
            }
        }
    }

    /**
     * 描述：添加某个宠物数据，已存在的同pid数据先删除
     */
    public void addPet(Pet pet) {
        synchronized (openHelper) {
            // A null pet is a no-op, checked before any database is opened.
            if(null == pet) {
                return;
            }
            SQLiteDatabase database = openHelper.getWritableDatabase();
            try {
                // Delete and insert share one transaction: endTransaction in finally commits only
                // when setTransactionSuccessful was reached, so an exception thrown in between
                // restores the old row.
                database.beginTransaction();
                database.delete("t_pet", "pid=?",
                    new String[] {
                        pet.getPid()
                    });
                ContentValues values = new ContentValues();
                values.put("birthday", pet.getBirthday());
                values.put("gender", pet.getGender());
                values.put("name", pet.getName());
                // pid is both the match key for the delete above and a stored column, which makes
                // a repeated pid replace its row rather than add a second one.
                values.put("pid", pet.getPid());
                values.put("profile_image_url", pet.getProfile_url());
                values.put("uid", pet.getUid());
                values.put("signature", pet.getSignature());
                values.put("variety", pet.getKind());
                values.put("address", pet.getAddress());
                database.insert("t_pet", null, values);
                database.setTransactionSuccessful();
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if(null != database) {
                    database.endTransaction();
                    database.close();
                }
            }
        }
    }

    /**
     * 描述：清空本地数据后添加多个宠物
     */
    public void addPets(List<Pet> petLists) {
        synchronized (openHelper) {
            // A null list changes nothing, while an empty list still runs the delete below and
            // leaves the table empty.
            if(null == petLists) {
                return;
            }
            SQLiteDatabase database = openHelper.getWritableDatabase();
            try {
                database.beginTransaction();
                database.delete("t_pet", null, null);
                ContentValues values = null;
                // A null element throws inside the loop; the catch skips setTransactionSuccessful,
                // so the clear and all earlier inserts roll back together.
                for(Pet pet : petLists) {
                    values = new ContentValues();
                    values.put("birthday", pet.getBirthday());
                    values.put("gender", pet.getGender());
                    values.put("name", pet.getName());
                    values.put("pid", pet.getPid());
                    values.put("profile_image_url", pet.getProfile_url());
                    values.put("uid", pet.getUid());
                    values.put("signature", pet.getSignature());
                    values.put("variety", pet.getKind());
                    values.put("address", pet.getAddress());
                    database.insert("t_pet", null, values);
                }
                database.setTransactionSuccessful();
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if(null != database) {
                    database.endTransaction();
                    database.close();
                }
            }
        }
    }

    /**
     * 描述：更新pet
     */
    public void updatePet(Pet pet) {
        synchronized (openHelper) {
            if(null == pet) {
                return;
            }
            // A single update statement with no transaction; if no row has this pid, zero rows
            // change and nothing is inserted, unlike addPet.
            SQLiteDatabase database = openHelper.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put("birthday", pet.getBirthday());
                values.put("gender", pet.getGender());
                values.put("name", pet.getName());
                values.put("pid", pet.getPid());
                values.put("profile_image_url", pet.getProfile_url());
                values.put("uid", pet.getUid());
                values.put("signature", pet.getSignature());
                values.put("variety", pet.getKind());
                values.put("address", pet.getAddress());
                database.update("t_pet", values, "pid=?",
                    new String[] {
                        String.valueOf(pet.getPid())
                    });
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if(null != database) {
                    database.close();
                }
            }
        }
    }

    /**
     * 描述：获取所有宠物数据
     */
    public ArrayList<Pet> getPets() {
        synchronized (openHelper) {
            // Always returns a list, never null: empty when the table is empty or the query fails,
            // and possibly partial if mapping a row throws midway.
            SQLiteDatabase database = openHelper.getReadableDatabase();
            Cursor cursor = null;
            ArrayList<Pet> infos = new ArrayList<Pet>();
            try {
                cursor = database.query("t_pet", null, null, null, null,
                    null, null);
                // moveToFirst is false for an empty result, which skips the do-while; otherwise
                // each pass maps the current row before advancing.
                if(cursor != null && cursor.moveToFirst()) {
                    do {
                        infos.add(getPetByCursor(cursor));
                    } while(cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
                if(null != database) {
                    database.close();
                }
            }
            return infos;
        }
    }
    
    /**
     * 描述：根据数据库cursor获取pet
     */
    private Pet getPetByCursor(Cursor cursor) {
        Pet pet = new Pet();
        pet.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        pet.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
        pet.setGender(cursor.getString(cursor.getColumnIndex("gender")));
        // _id is not among the values the add methods write, so its value comes from the table
        // itself rather than from any Pet passed in.
        pet.setId(cursor.getString(cursor.getColumnIndex("_id")));
        pet.setName(cursor.getString(cursor.getColumnIndex("name")));
        pet.setPid(cursor.getString(cursor.getColumnIndex("pid")));
        pet.setProfile_url(cursor.getString(cursor.getColumnIndex("profile_image_url")));
        pet.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
        pet.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        pet.setKind(cursor.getString(cursor.getColumnIndex("variety")));
        return pet;
    }

}
