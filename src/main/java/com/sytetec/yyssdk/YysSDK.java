/*
 * Acts as the process-wide entry point. Loading the class loads the native libraries, and get()
 * hands out the single instance. init must run first: it stores the context, hands Env the context
 * and the key/secret pair, posts cached statistics and creates the download-engine map. Both the
 * DLEngine methods and the start methods depend on that state, so calling them earlier fails on
 * null. Each start method stores the user id in Env, records an action, and launches an activity
 * looked up by class name. Activities registered with addActivity are all finished by exit.
 */
package com.sytetec.yyssdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sytetec.yyssdk.common.C;
import com.sytetec.yyssdk.common.Env;
import com.sytetec.yyssdk.common.Secret;
import com.sytetec.yyssdk.common.s;
import com.sytetec.yyssdk.listener.OnEventListener;
import com.sytetec.yyssdk.listener.YysListener;
import com.sytetec.yyssdk.listener.YysMusicListener;
import com.sytetec.yyssdk.listener.YysSongSelectListener;
import com.sytetec.yyssdk.manager.StatManager;
import com.sytetec.yyssdk.utils.FileUtil;
import com.sytetec.yyssdk.utils.download.DLEngine;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class YysSDK {
	/**
	 * getAction returns the value set by the most recent start method, and NONE until one runs.
	 */
	public enum YYSSDK_ACTION{
		ACTION_SELECTSONG,ACTION_KTV,ACTION_YYS ,ACTION_MUSIC,NONE
	}
	
	public static final String ACTION_KTV = "com.sytetec.yyssdk.action.ktv";

	String TAG = YysSDK.class.getName();

	protected Context context;
	String recordPremissionDefineHelp;
	protected static YysSDK instance;
	protected boolean isInitialize;
	protected YysListener mYysListener;
	protected YysSongSelectListener mYysSongSelectListener;
	protected YysMusicListener mYysMusicListener;
	public OnEventListener mOnEventListener;
	public float volume;

	/**
	 * Holds activities registered through addActivity; exit finishes them and then empties the
	 * list.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	boolean debug = false;

	protected YYSSDK_ACTION action = YYSSDK_ACTION.NONE;

	/**
	 * Stays null until init creates it, and each call to init replaces it with an empty map.
	 */
	private Map<String, DLEngine> DLEngineMap;

	/**
	 * Creates the instance on the first call; the private constructor leaves this as the only way
	 * to obtain one.
	 */
	public static YysSDK get() {
		if (instance == null) {
			instance = new YysSDK();
		}
		return instance;
	}
	
	static{
		// These run once, when the class is initialised; if a library is missing, that first use
		// throws UnsatisfiedLinkError.
		System.loadLibrary("speex");
		System.loadLibrary("aac-encoder");
		System.loadLibrary("yysstudio");
		System.loadLibrary("yyssecret");
		System.loadLibrary("mp3lame");
	}

	private YysSDK() {

	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * put replaces any engine already stored under the same name without stopping it; only
	 * removeDLEngine calls stop.
	 */
	public void addDLEngine(String DLEngineName, DLEngine de) {
		DLEngineMap.put(DLEngineName, de);
	}

	/**
	 * Deletes on a background thread and returns at once, so a getCacheSize call made right
	 * afterwards may still count files.
	 */
	public void clearCache() {
		new Thread() {
			public void run() {
				Log.d("ClearCache", "Clear Cache");
				FileUtil.clearDir(new File(Env.get().getTempFolder()));
				FileUtil.clearDir(new File(Env.get().getAudioFolder()));
				FileUtil.clearDir(new File(Env.get().getMp3Folder()));
				FileUtil.clearDir(new File(Env.get().getTrceFolder()));
			};
		}.start();
	}

	/**
	 * Any exception is printed and swallowed; if one is thrown partway through the loop, the list
	 * is not cleared.
	 */
	public void exit() {
		try {
			for (Activity activity : activityList) {
				if (null != activity) {
					activity.finish();
				}
			}
			activityList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public YYSSDK_ACTION getAction() {
		return action;
	}

	/**
	 * Adds up the sizes of the same four folders that clearCache empties.
	 */
	public long getCacheSize() {
		long cache = 0;
		cache += FileUtil.getFolderSize(new File(Env.get().getTempFolder()));
		cache += FileUtil.getFolderSize(new File(Env.get().getAudioFolder()));
		cache += FileUtil.getFolderSize(new File(Env.get().getMp3Folder()));
		cache += FileUtil.getFolderSize(new File(Env.get().getTrceFolder()));
		return cache;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Returns null for a name that was never registered.
	 */
	public DLEngine getDLEngine(String bookName) {
		if (DLEngineMap.containsKey(bookName)) {
			return DLEngineMap.get(bookName);
		} else {
			return null;
		}
	}

	public OnEventListener getOnEventListener() {
		return mOnEventListener;
	}

	public String getRecordPremissionDefineHelp() {
		return recordPremissionDefineHelp;
	}

	public YysListener getYysListener() {
		return mYysListener;
	}

	public YysSongSelectListener getYysSongSelectListener() {
		return mYysSongSelectListener;
	}

	/**
	 * Env receives the context before stats are posted and the s singleton is initialised. The key
	 * and secret go into the Secret singleton, which is then handed to Env.
	 */
	public void init(Context context, String key, String secret) {
		this.context = context;
		
		Env.get().setContext(context);
		// Send Stat Cache
		StatManager.get().postStatCache();
		s.get().init();
		DLEngineMap = new HashMap<String, DLEngine>();

		Secret sec = Secret.get();
		sec.setKey(key);
		sec.setSecret(secret);
		Env.get().setKeySec(sec);
	}
	
	public boolean isDebug() {
		return debug;
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Stops the engine before dropping it; an unknown name is ignored.
	 */
	public void removeDLEngine(String DLEngineName) {
		if (DLEngineMap.containsKey(DLEngineName)) {
			DLEngineMap.get(DLEngineName).stop();
			DLEngineMap.remove(DLEngineName);
		}
	}

	/**
	 * Only true changes anything; passing false leaves whatever values C already holds. The order
	 * matters because later fields are built from earlier ones: the tag, search and info URLs use
	 * DIANGE_HOST, and KTVRECOMMEND_API extends KTVTAG_API, so each base is assigned first.
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
		if (this.debug) {
			C.DIANGE_HOST = "dev.songs.example";
			C.API_KTV = "http://ktv-dev.music.example/api/";
			C.TAG_API = "http://api" + C.DIANGE_HOST + "/tag/";
			C.SONG_SEARCH_API = "http://api" + C.DIANGE_HOST
					+ "/song/search/";
			C.SONG_INFO_API = "http://api" + C.DIANGE_HOST
					+ "/song/searchdetail/";

			C.KTVTAG_API = C.API_KTV + "songtags/";
			C.KTVRECOMMEND_API = C.KTVTAG_API + "recommend/";
			C.KTVSEARCH_API = C.API_KTV + "songsearch/";

			C.KTVRS_API = C.API_KTV + "ktvrs/";
			C.KTVSTAT_API = C.API_KTV + "stat/";
		}
	}

	public void setOnEventListener(OnEventListener mOnEventListener) {
		this.mOnEventListener = mOnEventListener;
	}

	public void setRecordPremissionDefineHelp(String help) {
		this.recordPremissionDefineHelp = help;
	}

	public void setYysListener(YysListener y) {
		mYysListener = y;
	}

	public void setYysSongSelectListener(YysSongSelectListener y) {
		mYysSongSelectListener = y;
	}

	/**
	 * The activity is found by name at runtime, so a missing class only reaches the catch block.
	 * The action and user id stay set even then. FLAG_ACTIVITY_NEW_TASK lets startActivity work
	 * when the stored context is not an Activity.
	 */
	public void startYys(String kkUserId) {
		try {
			Env.get().setKkUserId(kkUserId);
			action = YYSSDK_ACTION.ACTION_YYS;
			Class c = Class.forName("com.sytetec.yyssdk.ui.YYSSDKRecord");
			Intent intent = new Intent(context, c);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			context.startActivity(intent);
			Env.get().checkPhoneStaus();
		} catch (Throwable tr) {
			Log.e(TAG,
					"Class [com.sytetec.yyssdk.ktv.ui.YYSSDKRecord] not found, please make sure you imported [yyssdk.jar] !!!",
					tr);
		}
	}

	/**
	 * Supplies the default KTV class name, which is only stored in Env; the launched screen is
	 * always YYSSDKKTVMain.
	 */
	public void startYysKTV(String kkUserId) {
		startYysKTV(kkUserId, "com.sytetec.yyssdk.ktv.ui.YYSSDKKTV");
	}

	public void startYysKTV(String kkUserId, String ktvClass) {
		try {
			Env.get().setKkUserId(kkUserId);
			Env.get().setKtvCla(ktvClass);
			action = YYSSDK_ACTION.ACTION_KTV;
			Class c = Class.forName("com.sytetec.yyssdk.ktv.ui.YYSSDKKTVMain");
			Intent intent = new Intent(context, c);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			context.startActivity(intent);
			Env.get().checkPhoneStaus();
		} catch (Throwable tr) {
			Log.e(TAG,
					"Class [com.sytetec.yyssdk.ktv.ui.YYSSDKKTVMain] not found, please make sure you imported [yyssdkktv.jar] !!!",
					tr);
		}
	}

	/**
	 * Opens the same main activity as startYysKTV; ACTION_SELECTSONG is what tells the two apart.
	 * Unlike the other start methods, it stores no KTV class and does not call checkPhoneStaus.
	 */
	public void startYysKTVSong(String kkUserId) {
		try {
			Env.get().setKkUserId(kkUserId);
			action = YYSSDK_ACTION.ACTION_SELECTSONG;
			Class c = Class.forName("com.sytetec.yyssdk.ktv.ui.YYSSDKKTVMain");
			Intent intent = new Intent(context, c);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			context.startActivity(intent);
			
		} catch (Throwable tr) {
			Log.e(TAG,
					"Class [com.sytetec.yyssdk.ktv.ui.YYSSDKKTVMain] not found, please make sure you imported [yyssdksong.jar] !!!",
					tr);
		}
	}

}
