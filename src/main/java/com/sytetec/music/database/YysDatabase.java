/*
 * Wraps a version-3 SQLite file, yys.db, kept in a named subdirectory of the app's database
 * directory and opened lazily, then cached. A fresh file gets the Seq, topic_draft, userinfo,
 * config and flag_state tables plus whatever InstantDbHelper creates; older files are brought
 * forward in onUpgrade. Writes go through the synchronized execute methods, and reads return
 * rawQuery cursors that the caller must close.
 */
package com.sytetec.music.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sytetec.music.App;
import com.sytetec.music.instant.db.InstantDbHelper;

import java.io.File;

public class YysDatabase {

	private Context context;
	private YysOpenHelper openHelper;
	private String databaseDir;
	private SQLiteDatabase database;
	private static String databaseFileName = "yys.db";

	private static class YysOpenHelper extends SQLiteOpenHelper {

		YysOpenHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// onCreate runs only for a new file and onUpgrade only for an existing one, so every
			// table, flag_state included, must be created here too.
			db.execSQL("CREATE TABLE Seq ('tableName' VARCHAR, 'seq' INT)");
			db.execSQL("Create TABLE topic_draft ('_id' integer PRIMARY KEY AUTOINCREMENT NOT NULL,'topic' VARCHAR,'created' integer)");
			db.execSQL("CREATE TABLE userinfo ('key' VARCHAR, 'value' VARCHAR, PRIMARY KEY ('key'))");
			db.execSQL("CREATE TABLE config ('key' VARCHAR, 'value' VARCHAR, PRIMARY KEY ('key'))");
			db.execSQL("CREATE TABLE flag_state ('type' INTEGER, 'val' VARCHAR, PRIMARY KEY ('type','val') )");

			InstantDbHelper.createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// flag_state came with version 3: a file at version 1 or 2 gets the table, and one
			// already at 3 skips it.
			if (oldVersion < 3) {
				db.execSQL("CREATE TABLE flag_state ('type' INTEGER, 'val' VARCHAR, PRIMARY KEY ('type','val') )");
			}

			InstantDbHelper.upgradeDatabase(db, oldVersion, newVersion);
		}
	}

	public YysDatabase(Context context, String databaseDir) {
		this.context = context;
		this.databaseDir = databaseDir;
	}

	public SQLiteDatabase openDatabase() {
		if (database == null) {
			File dir = App.getApp().getDatabasePath(databaseDir);
			// The subdirectory is made first, because opening a database file under a missing
			// directory fails.
			if (!dir.exists())
				dir.mkdirs();
			String path = dir.getPath() + "/" + databaseFileName;
			for (int retry = 0; retry < 3; retry++) {
				// Raising this version makes existing files run onUpgrade, with their stored
				// version as oldVersion.
				openHelper = new YysOpenHelper(this.context, path, 3);
				if (openHelper == null)
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// do nothing
					}
				else {
					database = openHelper.getWritableDatabase();
					break;
				}
			}
		}
		return database;
	}

	public synchronized void execute(String sql) {
		openDatabase().execSQL(sql);
	}

	public synchronized void executeWithArgs(String sql, Object[] args) {
		// Null args fall back to plain execSQL, since the two-argument form rejects a null array.
		if (args != null) {
			openDatabase().execSQL(sql, args);
		} else {
			execute(sql);
		}
	}

	public boolean exists(String sql, String[] selectionArgs) {
		Cursor cursor = openDatabase().rawQuery(sql, selectionArgs);
		try {
			// The cursor is closed in finally, so a count check never leaves a cursor open.
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	public Cursor query(String sql) {
		return queryWithArgs(sql, null);
	}

	public Cursor queryWithArgs(String sql, String[] selectionArgs) {
		return openDatabase().rawQuery(sql, selectionArgs);
	}

}
