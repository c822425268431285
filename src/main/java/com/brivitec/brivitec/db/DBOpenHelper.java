/*
 * Keeps one SQLiteOpenHelper for the app's local database and defines its seven-table schema.
 * getInstance hands every caller the same helper, rebuilt whenever the application context it was
 * made with changes. MessageDBManager and InviteMessgeDao lock on that helper around their work.
 */
package com.brivitec.brivitec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivitec.brivitec.DianzhuangApplication;

/**
 * 本地数据库，各 DBManager 共用一个实例（建在 application context 上）
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "dianzhuang.db";
	private static final int DB_VERSION = 1;
	private static DBOpenHelper instance;
	/**
	 * Kept only to compare against the current application context in getInstance.
	 */
	private final Context appContext;

	private DBOpenHelper(Context appContext) {
		super(appContext, DB_NAME, null, DB_VERSION);
		this.appContext = appContext;
	}

	/**
	 * 用 DianzhuangApplication 的 context（Activity 在字段初始化时还没有 context）；
	 * application context 换了（如测试）就重建实例，不沿用旧库
	 */
	public static synchronized DBOpenHelper getInstance(Context context) {
		Context appContext = DianzhuangApplication.getAppContext();
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}
		// Contexts are compared by identity, so a new Application object always yields a new
		// helper.
		if (instance == null || instance.appContext != appContext) {
			instance = new DBOpenHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These statements run only when the database file has no schema yet; an existing database
		// keeps its tables, and with DB_VERSION at 1, onUpgrade, which does nothing, is not
		// reached.
		db.execSQL("CREATE TABLE t_user (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, name TEXT, nickname TEXT,"
				+ " profile_image_url TEXT, jid TEXT, jid_pwd TEXT, gender TEXT, address TEXT, lat TEXT, lng TEXT,"
				+ " other_id TEXT, token TEXT, chongdianleixing TEXT, chexing TEXT, signature TEXT, photovision TEXT)");
		db.execSQL("CREATE TABLE t_pet (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, uid TEXT, name TEXT,"
				+ " gender TEXT, birthday TEXT, profile_image_url TEXT, signature TEXT, variety TEXT, address TEXT)");
		db.execSQL("CREATE TABLE t_friend (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, name TEXT,"
				+ " profile_url TEXT, gender TEXT, lat TEXT, lng TEXT, signature TEXT, chatusername TEXT, distance TEXT)");
		// t_service and t_dianzhuang have no primary key, so the same id can be stored more than
		// once.
		db.execSQL("CREATE TABLE t_service (id INTEGER, description TEXT, head_url TEXT, name TEXT,"
				+ " receive_jid TEXT, is_following INTEGER, receive_id INTEGER)");
		db.execSQL("CREATE TABLE t_variety (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, variety_id INTEGER,"
				+ " name TEXT, name_index TEXT)");
		db.execSQL("CREATE TABLE t_dianzhuang (id INTEGER, title TEXT, lat TEXT, lng TEXT, chexing TEXT, pingfen TEXT,"
				+ " tel TEXT, price TEXT, address TEXT, type TEXT, isrenzheng INTEGER)");
		// is_read defaults to 0, which MessageDBManager counts as unread, so a new row stays
		// unread until it is updated.
		db.execSQL("CREATE TABLE t_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, content TEXT,"
				+ " time INTEGER, is_read INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
