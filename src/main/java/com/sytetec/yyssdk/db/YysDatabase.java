/*
 * Keeps one lazily opened writable connection to yyssdk_download.db, whose helper creates a
 * Yyssdk_Seq counter table and the Yyssdk_dllog table that DLDao uses. getSeq hands out increasing
 * ids per table name, query and queryExist read, and run executes statements in their own
 * transaction unless one is already open. All access goes through get's cached static handle.
 */
package com.sytetec.yyssdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sytetec.yyssdk.common.Env;

public class YysDatabase {

	private static final String DBName = "yyssdk_download.db";
	private static final int VERSION = 1;
	private static final String tableDllog = "Yyssdk_dllog";
	private static final String tableSeq = "Yyssdk_Seq";
	private static SQLiteDatabase db;
	private static DBHelper dbhelper;
	private static String TAG = YysDatabase.class.getName();

	private YysDatabase() {
	}

	public static SQLiteDatabase get() {
		return get(DBName);
	}

	public static SQLiteDatabase get(String dbname) {
		if (db == null) {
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

	/**
	 * Returns the stored seq and then increments it, inside one transaction. It returns -1 when
	 * there is no database or the work throws; the exception is logged and, since the transaction
	 * is never marked successful, it rolls back.
	 */
	public static int getSeq(String tableName) {
		int seq = -1;
		if (get() != null) {
			try {
				get().beginTransaction();
				Cursor cursor = get().rawQuery(
						"select seq from " + tableSeq
								+ " where tableName = ?", new String[] { tableName });
				if (cursor.getCount() > 0) {
					// If several rows match, the last one read sets seq, while the update
					// increments every matching row.
					while (cursor.moveToNext()) {
						seq = cursor.getInt(0);
					}
					get().execSQL(
							"update " + tableSeq
									+ " set seq=seq+1 where tableName = ?",
							new Object[] { tableName });
				} else {
					get().execSQL(
							"insert into " + tableSeq + " values(?,?)",
							new Object[] { tableName, 2 });
					// Trace: with no row, (tableName, 2) is inserted and 1 is returned; the next
					// call reads 2, updates the row to 3 and returns 2.
					seq = 1;
				}
				cursor.close();
				get().setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			} finally {
				get().endTransaction();
			}
		}
		return seq;
	}

	public static Cursor query(String sql) {
		return query(sql, null);
	}

	public static Cursor query(String sql, String[] params) {
		return get().rawQuery(sql, params);
	}

	public static boolean queryExist(String sql, String[] params) {
		Cursor cursor = get().rawQuery(sql, params);
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	/**
	 * Same transaction rule as StatDataBase.run: it joins an open transaction, or else wraps the
	 * single statement in its own.
	 */
	public static void run(String sql) {
		if (!get().inTransaction()) {
			get().beginTransaction();
			get().execSQL(sql);
			get().setTransactionSuccessful();
			get().endTransaction();
		} else {
			get().execSQL(sql);
		}
	}

	public static void run(String sql, Object[] params) {
		if (!get().inTransaction()) {
			get().beginTransaction();
			get().execSQL(sql, params);
			get().setTransactionSuccessful();
			get().endTransaction();
		} else {
			get().execSQL(sql, params);
		}
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, DBName, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Yyssdk_Seq has no key or unique constraint, so only getSeq's check for an existing
			// row keeps one row per table name.
			db.execSQL("CREATE TABLE " + tableSeq
					+ "('tableName' VARCHAR, 'seq' INT)");
			db.execSQL("CREATE TABLE "
					+ tableDllog
					+ "('id' INT, 'key' VERCHAR, 'threadid' INT, 'length' INT, 'created' INT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}
}
