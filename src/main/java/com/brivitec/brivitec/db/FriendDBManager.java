/*
 * Stores the friend list as rows of t_friend, each mapped to and from a Pet object. Writes either
 * replace the whole table, replace or update one friend, or delete rows. addPet and addPets run
 * their delete and insert inside one transaction. Reads return all friends, the friends whose name
 * contains a substring, or the first friend with a given userid, each built by getPetByCursor.
 * Every public method locks the shared helper, opens a database, closes it in finally, and catches
 * errors, so callers get empty, null or unchanged results instead of exceptions.
 */
package com.brivitec.brivitec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivitec.brivitec.model.Pet;

import java.util.ArrayList;
import java.util.List;

public class FriendDBManager {
    private static final String TAG = "FriendDBManager";


    /* Field */

    private DBOpenHelper openHelper;

    /* Constructor */

    public FriendDBManager(Context context) {
        openHelper = DBOpenHelper.getInstance(context);
    }

    /**
     * 删除所有
     *
     */
    public void deleteAll(){
        // A failed delete is printed, as the other writes do.
        synchronized (openHelper){
            SQLiteDatabase database = openHelper.getWritableDatabase();
            try{
                database.delete("t_friend",null,null);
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
     * 按用户ID删除好友
     *
     */
    public void deleteById(int userid){
        // Removes every row with this userid. The int is bound as its decimal text, for example 42
        // as "42". A failure is printed, as in deleteAll.
        synchronized (openHelper){
            SQLiteDatabase database = openHelper.getWritableDatabase();
            try{
                database.delete("t_friend",
                        "userid=?",new String[]{String.valueOf(userid)});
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
     * 添加一个好友
     *
     * @param pet 好友
     */
    public void addPet(Pet pet){
        synchronized (openHelper){
            // A null pet is ignored and the database is not opened.
            if(pet == null){
                return;
            }
            SQLiteDatabase database = openHelper.getWritableDatabase();
            try{
                // The delete and the insert share one transaction. If either throws,
                // setTransactionSuccessful is never reached and endTransaction rolls both back, so
                // the old row survives.
                database.beginTransaction();
                database.delete("t_friend",
                        "userid=?",new String[]{pet.getPid()});
                ContentValues contentValues = new ContentValues();
                contentValues.put("userid",pet.getUid());
                contentValues.put("name",pet.getName());
                contentValues.put("profile_url",pet.getProfile_url());
                contentValues.put("gender",pet.getGender());
                contentValues.put("lat",pet.getLat());
                contentValues.put("lng",pet.getLng());
                contentValues.put("signature",pet.getSignature());
                contentValues.put("chatusername",pet.getChatuseranme());
                contentValues.put("distance",pet.getDistance());
                database.insert("t_friend",null,contentValues);
                database.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(database != null){
                    // endTransaction is called only while a transaction is open, so a throw from
                    // beginTransaction itself does not lead to an unmatched end; close always
                    // follows.
                    if(database.inTransaction()){
                        database.endTransaction();
                    }
                    database.close();
                }
            }
        }
    }
    /**
     * 添加多个宠物
     *
     */
    public void addPets(List<Pet> pets){
        synchronized (openHelper){
            // A null list leaves the table as it is, while an empty list clears it and inserts
            // nothing.
            if(pets == null){
                return;
            }
            SQLiteDatabase database = openHelper.getWritableDatabase();
            try{
                database.beginTransaction();
                // Whole-table replace. The delete and every insert commit together at
                // endTransaction, so if anything in the block throws (for example a null element
                // in the list), the previous rows are kept.
                database.delete("t_friend",null,null);
                for (Pet pet:pets
                     ) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("userid",pet.getUid());
                    contentValues.put("name",pet.getName());
                    contentValues.put("profile_url",pet.getProfile_url());
                    contentValues.put("gender",pet.getGender());
                    contentValues.put("lat",pet.getLat());
                    contentValues.put("lng",pet.getLng());
                    contentValues.put("signature",pet.getSignature());
                    contentValues.put("chatusername",pet.getChatuseranme());
                    contentValues.put("distance",pet.getDistance());
                    database.insert("t_friend",null,contentValues);
                }
                database.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(database != null){
                    if(database.inTransaction()){
                        database.endTransaction();
                    }
                    database.close();
                }
            }
        }
    }
    /**
     * 更新一个用户信息
     *
     * @param pet 用户
     */
    public void updatePet(Pet pet){
        synchronized (openHelper){
            if(pet == null){
                return;
            }
            // This single update statement needs no explicit transaction.
            SQLiteDatabase database = openHelper.getWritableDatabase();
            try{
                ContentValues contentValues = new ContentValues();
                contentValues.put("userid",pet.getUid());
                contentValues.put("name",pet.getName());
                contentValues.put("profile_url",pet.getProfile_url());
                contentValues.put("gender",pet.getGender());
                contentValues.put("lat",pet.getLat());
                contentValues.put("lng",pet.getLng());
                contentValues.put("signature",pet.getSignature());
                contentValues.put("chatusername",pet.getChatuseranme());
                contentValues.put("distance",pet.getDistance());
                // Overwrites every column of the rows whose userid equals the text form of getPid,
                // including userid itself, which is set from getUid. If no row matches, nothing
                // changes and no row is added.
                database.update("t_friend",contentValues,
                        "userid=?",new String[]{String.valueOf(pet.getPid())});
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
     * Returns all rows as Pets, in the order SQLite yields them. An empty table or a failure
     * before the first row gives an empty list; the result is never null.
     */
    public ArrayList<Pet> getPets(){
        synchronized (openHelper){
            SQLiteDatabase database = openHelper.getReadableDatabase();
            Cursor cursor = null;
            ArrayList<Pet> infos = new ArrayList<>();
            try{
                cursor = database.query("t_friend",null,null,null,null,null,null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        infos.add(getPetByCursor(cursor));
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
     * Substring match: name "an" becomes "%an%" and matches "Dan" and "Anna", since SQLite LIKE
     * ignores ASCII case. A null name becomes "%null%", and any % or _ inside name also act as
     * wildcards.
     */
    public ArrayList<Pet> getPetByName(String name){
        synchronized (openHelper){
            SQLiteDatabase database = openHelper.getReadableDatabase();
            Cursor cursor = null;
            ArrayList<Pet> infos = new ArrayList<>();
            try{
                // the wildcards go into the bound argument, a '?' inside quotes is not a parameter
                cursor = database.query("t_friend",null,
                        "name LIKE ?",
                        new String[]{"%" + name + "%"},null,null,null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        infos.add(getPetByCursor(cursor));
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
     * Returns the first row whose userid equals the argument, or null when none matches or the
     * query fails. Only one row is read, even if several rows share that userid.
     */
    public Pet getPetByUid(String userid){
        synchronized (openHelper){
            SQLiteDatabase database = openHelper.getReadableDatabase();
            Cursor cursor = null;
            Pet pet = null;
            try{
                cursor = database.query("t_friend",null,
                        "userid=?",
                        new String[]{userid},null,null,null);
                if (cursor != null && cursor.moveToFirst()) {
                    pet = getPetByCursor(cursor);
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
            return pet;
        }
    }

    /**
     * Copies the nine columns of the current row into a new Pet, reading every one as a string,
     * userid included. It relies on the cursor holding all these columns, which the null
     * projections in the reads provide.
     */
    private Pet getPetByCursor(Cursor cursor){
        Pet info = new Pet();
        info.setUid(cursor.getString(cursor.getColumnIndex("userid")));
        info.setName(cursor.getString(cursor.getColumnIndex("name")));
        info.setProfile_url(cursor.getString(cursor.getColumnIndex("profile_url")));
        info.setGender(cursor.getString(cursor.getColumnIndex("gender")));
        info.setLat(cursor.getString(cursor.getColumnIndex("lat")));
        info.setLng(cursor.getString(cursor.getColumnIndex("lng")));
        info.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
        info.setChatuseranme(cursor.getString(cursor.getColumnIndex("chatusername")));
        info.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
        return info;
    }

}
