/*
 * Lazily opens the SQLite file lbs.db under the app's database directory and runs raw queries on
 * it. On first creation, the helper executes every non-empty statement from
 * LocationManager2.readLocationList(), so that list alone supplies the schema and contents. The
 * handle is cached after the first open and reused by query.
 */
package com.sytetec.music.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sytetec.music.App;
import com.sytetec.music.api.LocationManager2;

import java.io.File;

public class LbsDatabase {

	private Context context;
	private LbsOpenHelper openHelper;
	private SQLiteDatabase database;
	private static String databaseName = "lbs.db";

	private static class LbsOpenHelper extends SQLiteOpenHelper {

		LbsOpenHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String s : LocationManager2.getInstance().readLocationList()) {
				if (s != null && !"".equals(s))
					db.execSQL(s);
			}
		}

		/**
		 * The schema version stays 1 and upgrades do nothing, so changed statements only reach new
		 * installs.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public LbsDatabase(Context context) {
		this.context = context;
	}

	public Cursor query(String sql, String[] selectionArgs) {
		return openDatabase().rawQuery(sql, selectionArgs);
	}

	public SQLiteDatabase openDatabase() {
		if (database == null) {
			// getDatabasePath gives an absolute path, which SQLiteOpenHelper accepts as the name
			// and opens in place.
			File file = App.getApp().getDatabasePath(databaseName);
			for (int retry = 0; retry < 3; retry++) {
				openHelper = new LbsOpenHelper(context, file.getPath(), 1);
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

}
