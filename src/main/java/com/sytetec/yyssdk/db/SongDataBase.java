/*
 * Opens the song SQLite database, choosing between a copy of a bundled asset and a downloaded
 * remote file according to Env's useLocalDB flag. The first local open copies the asset into the
 * app's databases folder, and every open of that existing local copy also starts the remote
 * download. When the download finishes, the file is copied into place, the flag switches to
 * remote, and the cached handle is dropped so the next get reopens on the remote file. query and
 * run both go through get.
 */
package com.sytetec.yyssdk.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.sytetec.yyssdk.YysSDK;
import com.sytetec.yyssdk.common.DLEnv;
import com.sytetec.yyssdk.common.Env;
import com.sytetec.yyssdk.utils.FileUtil;
import com.sytetec.yyssdk.utils.download.DLEngine;
import com.sytetec.yyssdk.utils.download.DLListener;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SongDataBase {

	private static String pathStr;
	private static String filePath;
	private static SQLiteDatabase db;
	private static final String DBName = "yyssdk";
	private static final String REMOTE_DBNAME = "yyssdk-remote";
	/**
	 * The engine key and the temp file name are both the decimal hashCode of the remote name, so
	 * onDownloadFinish finds the file under the same string the engine was registered with.
	 */
	static final String REMOTE_DBFILENAME = REMOTE_DBNAME.hashCode() + "";
	static {
		filePath = Environment.getDataDirectory().getAbsolutePath() + "/data/"
				+ Env.get().getContext().getPackageName() + "/databases/"
				+ DBName;
		pathStr = Environment.getDataDirectory().getAbsolutePath() + "/data/"
				+ Env.get().getContext().getPackageName() + "/databases/";
	}
	static String remoteFilePath;
	static {
		remoteFilePath = Environment.getDataDirectory().getAbsolutePath()
				+ "/data/" + Env.get().getContext().getPackageName()
				+ "/databases/" + REMOTE_DBNAME;
	}
	private static String TAG = "SONG_DATABASES";

	private SongDataBase() {
	}
	
	/**
	 * An engine already registered under this key is stopped and removed only when isKeep reports
	 * true; the new engine is then registered under that key before it starts.
	 */
	private static void downloadRemoteDB(){
		if(YysSDK.get().getDLEngine(REMOTE_DBFILENAME)!=null){
			if(YysSDK.get().getDLEngine(REMOTE_DBFILENAME).isKeep()){
				YysSDK.get().getDLEngine(REMOTE_DBFILENAME).stop();
				YysSDK.get().removeDLEngine(REMOTE_DBFILENAME);
			}
		}

		DLEngine engine = new DLEngine(REMOTE_DBFILENAME,
				"https://img.musicapp.example/associate/song.log",
				new File(Env.get().getTempFolder()), 1, DLEnv
				.get());
		YysSDK.get().addDLEngine(REMOTE_DBFILENAME, engine);
		engine.download(new DLListener() {
			@Override
			public void onDownloadPercent(String key, String picurl,
					long percent) {
			}

			@Override
			public void onDownloadFinish(String key) {
				// The temp folder path and the file name are joined with no separator, so
				// getTempFolder must already end with one.
				File siArt = new File(Env.get().getTempFolder()
						+ REMOTE_DBFILENAME);
				File sicArt = new File(remoteFilePath);
				if(siArt.exists()){
					FileUtil.copy(siArt, sicArt);
				}
				// The flag switches to remote only when the destination file exists, so a missing
				// download or failed copy leaves the local database in use.
				if(sicArt.exists()){
					Env.get().setUseLocalDB(false);
				}
				
				if(YysSDK.get().getDLEngine(REMOTE_DBFILENAME)!=null){
					YysSDK.get().removeDLEngine(REMOTE_DBFILENAME);
				}
				// Clearing the cache makes the next get call openDatabase again, which now takes
				// the remote branch.
				db =null;
			}

			@Override
			public void onDownloadError(String key, int errorCode) {
				if (YysSDK.get().getDLEngine(REMOTE_DBFILENAME) != null) {
					YysSDK.get().removeDLEngine(REMOTE_DBFILENAME);
				}
			}

			@Override
			public void onDownloadCancel(String key) {
				if (YysSDK.get().getDLEngine(REMOTE_DBFILENAME) != null) {
					YysSDK.get().removeDLEngine(REMOTE_DBFILENAME);
				}
				
			}
		});
	}

	/**
	 * Calls openDatabase up to three times, sleeping 500 ms after each null result, and caches the
	 * first handle it gets; it returns null if all three attempts fail.
	 */
	private static SQLiteDatabase get() {
		if (db == null) {
			for (int i = 0; i < 3; i++) {
				db = openDatabase(Env.get().getContext());
				if (db != null) {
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
	
	private static SQLiteDatabase openDatabase(Context context) {
		SQLiteDatabase db = null;
		if(!Env.get().getUseLocalDB()){
			db = SQLiteDatabase.openOrCreateDatabase(new File(remoteFilePath),
					null);
		}else{
			File file = new File(filePath);
			// First run: the asset is copied in 1024-byte chunks, then the recursive call finds
			// the file and takes the else branch, which starts the download and opens the copy.
			if (!file.exists()) {
				File file2 = new File(pathStr);
				file2.mkdir();
				AssetManager assets = context.getAssets();
				InputStream inputStream = null;
				FileOutputStream fileOutputStream = null;
				try {
					inputStream = assets.open(DBName);
					fileOutputStream = new FileOutputStream(file);
					int b = 0;
					byte[] buffer = new byte[1024];
					while ((b = inputStream.read(buffer)) > 0) {
						fileOutputStream.write(buffer, 0, b);
					}
					fileOutputStream.flush();
					fileOutputStream.close();
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					closeQuietly(fileOutputStream);
					closeQuietly(inputStream);
					file.delete();
					return db;
				}
				db = openDatabase(context);
			}else{
				downloadRemoteDB();
				db = SQLiteDatabase.openOrCreateDatabase(file, null);
			}
		}
		
		return db;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	public static Cursor query(String sql) {
		return query(sql, null);
	}

	public static Cursor query(String sql, String[] params) {
		return get().rawQuery(sql, params);
	}

	/**
	 * Without an open transaction, the statement gets its own begin, commit and end, and the
	 * finally ends it even if execSQL throws; inside a transaction it only executes and commits or
	 * rolls back with the caller's.
	 */
	public static void run(String sql) {
		if(!get().inTransaction()){
			get().beginTransaction();
			try {
				get().execSQL(sql);
				get().setTransactionSuccessful();
			} finally {
				get().endTransaction();
			}
		}else{
			get().execSQL(sql);
		}
	}

	public static void run(String sql, Object[] params) {
		if(!get().inTransaction()){
			get().beginTransaction();
			try {
				get().execSQL(sql, params);
				get().setTransactionSuccessful();
			} finally {
				get().endTransaction();
			}
		}else{
			get().execSQL(sql, params);
		}
	}

}
