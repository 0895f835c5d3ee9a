/*
 * Builds analytics events for karaoke actions and sends each one to the server on its own
 * background thread. Failed events are kept in StatEnv for a later batch retry. A single lazily
 * created instance holds a device-info JSON object, built once, which every event carries under
 * "attributes". Each stat method assembles an event and hands it to postStat2Server. postStatCache
 * later drains StatEnv, sends the cached events as one array, and clears the entries it sent once
 * the server answers SUCCESS.
 */
package com.sytetec.yyssdk.manager;

import android.content.pm.PackageInfo;
import android.util.Log;

import com.sytetec.yyssdk.YysSDK;
import com.sytetec.yyssdk.api.YysSDKApi;
import com.sytetec.yyssdk.common.Env;
import com.sytetec.yyssdk.common.StatEnv;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatManager {
	/**
	 * Created by the first get() call and reused after that.
	 */
	private static StatManager instance;
	/**
	 * Static and filled by the constructor, so the same object is attached to every event.
	 */
	private static JSONObject deviceInfo;
	
	private StatManager() {
		deviceInfo = getDeviceInfo();
	}
	
	public static final int CHANNEL_YYSSDK=0;
	public static final int CHANNEL_KK=1;
	private static final String OPEN_KTV = "open_ktv";
	private static final String SANG_SONG = "sang_song";
	private static final String PAUSE_SONG = "pause_song";
	private static final String CHOOSE_SONG = "choose_song";
	private static final String DISCARD_SONG = "discard_song";
	private static final String OPEN_DIANGE = "open_diange";
	private static final String UPLOAD_SONG = "upload_song";

	public static StatManager get() {
		if (instance == null) {
			instance = new StatManager();
		}
		return instance;
	}

	/**
	 * Collects the app version name, the OS name and release, and Build.PRODUCT as device_model.
	 * The package lookup runs first, so if it throws, the catch returns an empty object rather
	 * than one with only the OS fields.
	 */
	private JSONObject getDeviceInfo() {
		JSONObject object = new JSONObject();
		try {
			
				PackageInfo packageInfo = Env.get()
						.getContext()
						.getPackageManager()
						.getPackageInfo(Env.get().getContext().getPackageName(),
								0);
				object.put("client_version", packageInfo.versionName);
				
				object.put("os", "Android");
				object.put("os_version", android.os.Build.VERSION.RELEASE);
				object.put("device_model", android.os.Build.PRODUCT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	
	// Sends one event; on a failed response it is cached for postStatCache
	private void postStat2Server(final JSONObject stat){
		new Thread(){
			@Override
			public void run() {
				super.run();
				String resp=YysSDKApi.ktvStat(stat);
				if (YysSDK.get().isDebug()) {
					Log.d("POST_STAT_RESULT",resp+"");	
				}
				// A null response leaves the event uncached. Only a non-null answer other than
				// SUCCESS stores it, keyed by the current time in milliseconds as text.
				if (resp!=null && !resp.equals("SUCCESS")) {
					StatEnv.get().save(System.currentTimeMillis()+"", stat.toString());
				}
			}
		}.start();
	}
	
	/**
	 * Drains the cache on a new thread and sends all parseable entries in one request. Values that
	 * are not valid JSON are left out of both the batch and the id list, so they stay cached. On
	 * any answer but SUCCESS nothing is cleared.
	 */
	public void postStatCache(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				JSONArray jsonArray=new JSONArray();
				Map<String,String> cache=StatEnv.get().dump();
				StringBuilder ids=new StringBuilder();
				if (cache.size()>0) {
					Iterator<Entry<String, String>> iterator = cache.entrySet().iterator();
					while (iterator.hasNext()) {
						Entry<java.lang.String, java.lang.String> entry = iterator
								.next();
						try {
							jsonArray.put(new JSONObject(entry.getValue()));
							// Each key gets a trailing comma, so keys 100 and 205 give "100,205,",
							// and the last comma is cut before clear.
							ids.append(entry.getKey());
							ids.append(",");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// A non-empty array means at least one key was appended, so the substring
					// below never sees an empty builder.
					if (jsonArray.length()>0) {
						String resp=YysSDKApi.ktvStatSet(jsonArray);
						if (YysSDK.get().isDebug()) {
							Log.d("POST_STATCACHE_RESULT",resp+"");
						}
						if (resp!=null && resp.equals("SUCCESS")) {
							StatEnv.get().clear(ids.toString().substring(0, ids.length()-1));
						}
					}
				}
			}
		}.start();
	}
	
	/**
	 * Every stat method puts event, user and attributes. Song events also add btype "song" and the
	 * bid. A JSON error only prints a stack trace, and then nothing is sent.
	 */
	public void statOpenKTV() {
		JSONObject stat = new JSONObject();
		try {
			stat.put("event", OPEN_KTV);
			stat.put("user", Env.get().getKkUserId());
			stat.put("attributes", deviceInfo);
			postStat2Server(stat);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void statSangSong(int songId) {
		JSONObject stat = new JSONObject();
		try {
			stat.put("event", SANG_SONG);
			stat.put("btype", "song");
			stat.put("bid", songId);
			stat.put("user", Env.get().getKkUserId());
			stat.put("attributes", deviceInfo);
			postStat2Server(stat);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void statPauseSong(int songId) {
		JSONObject stat = new JSONObject();
		try {
			stat.put("event", PAUSE_SONG);
			stat.put("btype", "song");
			stat.put("bid", songId);
			stat.put("user", Env.get().getKkUserId());
			stat.put("attributes", deviceInfo);
			postStat2Server(stat);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void statChooseSong(int songId) {
		JSONObject stat = new JSONObject();
		try {
			stat.put("event", CHOOSE_SONG);
			stat.put("btype", "song");
			stat.put("bid", songId);
			stat.put("user", Env.get().getKkUserId());
			stat.put("attributes", deviceInfo);
			postStat2Server(stat);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void statDiscardSong(int songId) {
		JSONObject stat = new JSONObject();
		try {
			stat.put("event", DISCARD_SONG);
			stat.put("btype", "song");
			stat.put("bid", songId);
			stat.put("user", Env.get().getKkUserId());
			stat.put("attributes", deviceInfo);
			postStat2Server(stat);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The channel is sent as given; CHANNEL_YYSSDK (0) and CHANNEL_KK (1) are the values this
	 * class defines.
	 */
	public void statOpenDiange(int channel) {
		JSONObject stat = new JSONObject();
		try {
			stat.put("event", OPEN_DIANGE);
			stat.put("channel", channel);
			stat.put("user", Env.get().getKkUserId());
			stat.put("attributes", deviceInfo);
			postStat2Server(stat);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * success is sent unchanged as the complete field.
	 */
	public void statUploadSong(int songId, int success) {
		JSONObject stat = new JSONObject();
		try {
			stat.put("event", UPLOAD_SONG);
			stat.put("btype", "song");
			stat.put("bid", songId);
			stat.put("complete", success);
			stat.put("user", Env.get().getKkUserId());
			stat.put("attributes", deviceInfo);
			postStat2Server(stat);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
