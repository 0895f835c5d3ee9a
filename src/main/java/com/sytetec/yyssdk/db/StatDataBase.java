/*
 * Keeps one lazily opened writable connection to the yyssdk_stat.db database, built through an
 * SQLiteOpenHelper whose onCreate makes the Yyssdk_stat table. query and queryExist read through
 * rawQuery, and run executes a statement in its own transaction or joins one that is already open.
 * Every method reaches the database through get, which caches the handle in a static field.
 */
package com.sytetec.yyssdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sytetec.yyssdk.common.Env;

public class StatDataBase {

	private static final String DBName = "yyssdk_stat.db";
	private static final int VERSION = 1;
	private static final String tableStat = "Yyssdk_stat";
	private static SQLiteDatabase db;
	private static DBHelper dbhelper;

	public static SQLiteDatabase get() {
		return get(DBName);
	}

	/**
	 * Only the first call builds a helper; getWritableDatabase creates the file and runs onCreate
	 * the first time, and the handle it returns is cached in db for all later calls.
	 */
	public static SQLiteDatabase get(String dbname) {
		if(db==null){
			for (int i = 0; i < 3; i++) {
				dbhelper = new DBHelper(Env.get().getContext());
				if (dbhelper != null) {
					db = dbhelper.getWritableDatabase();
					break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
		}
		return db;
	}

	public static Cursor query(String sql) {
		return query(sql, null);
	}

	public static Cursor query(String sql, String[] params) {
		return get().rawQuery(sql, params);
	}

	public static boolean queryExist(String sql, String[] params) {
		Cursor cursor = get().rawQuery(sql, params);
		// True when the query yields at least one row; the cursor is closed before returning.
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	/**
	 * Without an open transaction, the statement gets its own begin, commit and end; inside one,
	 * it only executes and commits or rolls back with the caller's transaction.
	 */
	public static void run(String sql) {
		if(!get().inTransaction()){
			get().beginTransaction();
			get().execSQL(sql);
			get().setTransactionSuccessful();
			get().endTransaction();
		}else{
			get().execSQL(sql);
		}
	}

	public static void run(String sql, Object[] params) {
		if(!get().inTransaction()){
			get().beginTransaction();
			get().execSQL(sql, params);
			get().setTransactionSuccessful();
			get().endTransaction();
		}else{
			get().execSQL(sql, params);
		}
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, DBName, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Columns in order are _id, timestamp and stat, which StatDao.dump reads by position;
			// _id as INTEGER PRIMARY KEY is filled in automatically on insert, and VERCHAR still
			// gets TEXT affinity because the name contains CHAR.
			db.execSQL("CREATE TABLE " + tableStat
					+ "(_id INTEGER PRIMARY KEY, 'timestamp' VERCHAR, 'stat' VERCHAR)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}
}
