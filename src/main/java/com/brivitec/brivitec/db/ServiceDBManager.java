/*
 * Stores ServiceAccount records in the local t_service table, keyed by the integer id column. Each
 * public method takes the lock on the shared DBOpenHelper, opens a database, performs one delete,
 * replace, update or full read, and closes the database in finally, so no handle outlives a call.
 * The two addService overloads differ in scope: the single-item one replaces only rows with the
 * same id, the list one clears the table first. getServiceByCursor reverses the column mapping the
 * writers use, including turning the stored flag back into a boolean.
 */
package com.brivitec.brivitec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivitec.brivitec.model.ServiceAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：跟关注的服务号相关的model数据库操作类
 */
public class ServiceDBManager {
    private static final String TAG = "ServiceDBManager";

    /**
     * Both the source of database handles and the monitor every method locks on.
     */
    private DBOpenHelper openHelper;
    
    public ServiceDBManager(Context context) {
        // Only obtains the helper; no database is opened until a method runs.
        openHelper = DBOpenHelper.getInstance(context);
    }
    
    /**
     * 描述：删除所有服务号
     */
    public void deleteAll() {
        synchronized (openHelper) {
            // getWritableDatabase sits outside the try, so failures to open propagate to the
            // caller, while failures of the delete itself are swallowed.
            SQLiteDatabase database = openHelper.getWritableDatabase();
            try {
                database.delete("t_service", null, null);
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
     * 描述：根据id删除某个服务号
     */
    public void deleteById(int serviceId) {
        synchronized (openHelper) {
            SQLiteDatabase database = openHelper.getWritableDatabase();
            try {
                // Matches the id column, e.g. serviceId 7 binds as "7".
                database.delete("t_service", "id=?",
                    new String[] {
                        String.valueOf(serviceId)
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
     * 描述：插入一条服务号数据，已存在的同id数据先删除
     */
    public void addService(ServiceAccount account) {
        synchronized (openHelper) {
            // A null account returns at once; no database is opened.
            if(null == account) {
                return;
            }
            SQLiteDatabase database = openHelper.getWritableDatabase();
            try {
                // Delete-then-insert runs in one transaction, so the old row is restored if an
                // exception is thrown before setTransactionSuccessful; endTransaction in finally
                // then commits or rolls back.
                database.beginTransaction();
                database.delete("t_service", "id=?",
                    new String[] {
                        String.valueOf(account.id)
                    });
                ContentValues values = new ContentValues();
                values.put("description", account.description);
                values.put("head_url", account.head_url);
                // is_following is stored from a boolean, which SQLite holds as 1 or 0;
                // getServiceByCursor converts it back.
                values.put("is_following", account.is_following);
                values.put("name", account.name);
                values.put("id", account.id);
                values.put("receive_id", account.receive_id);
                values.put("receive_jid", account.receive_jid);
                database.insert("t_service", null, values);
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
     * 描述：清空本地数据后插入多条服务号数据
     */
    public void addService(List<ServiceAccount> lists) {
        synchronized (openHelper) {
            if(null == lists) {
                return;
            }
            SQLiteDatabase database = openHelper.getWritableDatabase();
            try {
                database.beginTransaction();
                // An empty list still clears the table; only null leaves it untouched.
                database.delete("t_service", null, null);
                ContentValues values = null;
                // Each account gets a fresh ContentValues, so no column carries over from the
                // previous row.
                for(ServiceAccount account : lists) {
                    values = new ContentValues();
                    values.put("description", account.description);
                    values.put("head_url", account.head_url);
                    values.put("is_following", account.is_following);
                    values.put("name", account.name);
                    values.put("id", account.id);
                    values.put("receive_id", account.receive_id);
                    values.put("receive_jid", account.receive_jid);
                    database.insert("t_service", null, values);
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
     * 描述：更新service
     */
    public void updateService(ServiceAccount account) {
        synchronized (openHelper) {
            if(null == account) {
                return;
            }
            SQLiteDatabase database = openHelper.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put("description", account.description);
                values.put("head_url", account.head_url);
                values.put("is_following", account.is_following);
                values.put("name", account.name);
                values.put("id", account.id);
                values.put("receive_id", account.receive_id);
                values.put("receive_jid", account.receive_jid);
                // Updates in place by id without a transaction; when no row has that id nothing
                // changes and no row is created.
                database.update("t_service", values, "id=?",
                    new String[] {
                        String.valueOf(account.id)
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
     * 描述：获取所有服务号
     */
    public ArrayList<ServiceAccount> getServices() {
        synchronized (openHelper) {
            SQLiteDatabase database = openHelper.getReadableDatabase();
            Cursor cursor = null;
            // The result list is created before the query, so an empty table or a failed query
            // yields an empty list, never null.
            ArrayList<ServiceAccount> infos = new ArrayList<ServiceAccount>();
            try {
                cursor = database.query("t_service", null, null, null, null,
                    null, null);
                if(cursor != null && cursor.moveToFirst()) {
                    do {
                        infos.add(getServiceByCursor(cursor));
                    } while(cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed before the database it came from.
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
     * 描述：根据数据库cursor得到服务号
     */
    private ServiceAccount getServiceByCursor(Cursor cursor) {
        ServiceAccount account = new ServiceAccount();
        account.description = cursor.getString(cursor.getColumnIndex("description"));
        account.head_url = cursor.getString(cursor.getColumnIndex("head_url"));
        // id is read with getInt, the same integer that deleteById and the writers bind as text.
        account.id = cursor.getInt(cursor.getColumnIndex("id"));
        // Only a stored 1 reads as true; 0 or any other value reads as false.
        account.is_following =
                cursor.getInt(cursor.getColumnIndex("is_following")) == 1 ? true
                        : false;
        account.name = cursor.getString(cursor.getColumnIndex("name"));
        account.receive_id = cursor.getInt(cursor.getColumnIndex("receive_id"));
        account.receive_jid = cursor.getString(cursor.getColumnIndex("receive_jid"));
        return account;
    }
}
