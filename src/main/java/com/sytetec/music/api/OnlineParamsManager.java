/*
 * Singleton over a preferences store that keeps server-supplied parameters as trimmed strings, and
 * each getter falls back to a built-in default when the key was never synced. syncParams queues a
 * request to the server, and ParamSyncListener writes each returned key back through saveParam and
 * setLastModify, so later getters see the new values. The stored last-modify time and the install
 * time are sent with every request.
 */
package com.sytetec.music.api;

import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sytetec.music.App;
import com.sytetec.music.common.UrlConfig;

public class OnlineParamsManager {
	static OnlineParamsManager instance;
	
	SharedPreferences preferences;
	
	RequestQueue queue;
	
	private OnlineParamsManager() {
		// The preferences helper has to be initialised before store 1 can be fetched from it.
		PrefsManager.getInstance().init(App.getApp());
		preferences = PrefsManager.getInstance().getPrefs(1);
	}
	
	public static OnlineParamsManager getInstance() {
		if (instance == null) {
			instance = new OnlineParamsManager();
		}
		return instance;
	}
	
	public void setLastModify(long ts) {
		// commit writes synchronously, so the value is persisted before the method returns.
		preferences.edit().putLong("last_modify", ts).commit();
	}
	
	public void saveParam(String k, String v) {
		preferences.edit().putString(k, v).commit();
	}

	public long getLastModify() {
		return preferences.getLong("last_modify", 0);
	}
	
	public String getParam(String k, String def) {
		String v = preferences.getString(k, def);
		// A null default is passed through as null; any stored value is trimmed.
		return v == null ? null : v.trim();
	}
	
	public long getInstallTime() {
		return preferences.getLong("install_time", 0);
	}
	
	String impressShareTemplate = "{'url':'http://songpick.example/impression/%s/','weibo_content':'主播：%s\n快来看看，大家眼中的%s是这样的！ (来自@乐友APP)','wechat_content':'主播：%s\n快来看看，大家眼中的%s是这样的!'}";
	public String getImpressShareTemplate() {
		return getParam("key_impress_share_template", impressShareTemplate);
	}
	
	String recordHelpUrl = "http://wx.songpick.example/vtips_an.html";
	public String getRecordHelpUrl() {
		return getParam("record_premission_define_help", recordHelpUrl);
	}
	
	String wsUrl = "ws://connectd.musicapp.example/connect/";
	public String getRainbowHost() {
		return getParam("rainbow_host", wsUrl);
	}
	
	//room share content
	public static String shareTemplate = "{\"url\":\"http://musicapp.example/room/%s/\",\"weibo_content\":\"来我的乐友房间陪我一起听歌吧，房间号：%s\",\"weixin_content\":\"来我的乐友房间陪我一起听歌吧，房间号：%s\",\"weixin_title\":\"一起听音乐的群聊房间\",\"weixin_timeline_title\":\"来我的乐友房间陪我一起听歌吧，房间号：%s\"}";
	
	/**
	 * 同步在线参数
	 */
	public void syncParams() {
		String url = UrlConfig.apiBaseUrl+"param/sync/?version=%s&channel=%s&app=%s&last_modify=%d&since=%d";
		long last = getLastModify();
		if (UserManager.getInstance().isLoggedIn()) {
			last = 0;
		}
		String formatUrl = String.format(url, App.getApp().getVersionName(),App.getApp().getChannel(),"music_android",last,getInstallTime());
		StringRequest sr = new StringRequest(formatUrl, new ParamSyncListener(this), new ParamSyncErrorListener(this));
		// The request queue is created on the first sync and reused for later ones.
		if (queue == null) {
			queue = Volley.newRequestQueue(App.getApp());
		}
		queue.add(sr);
	}
	

	public boolean isAutoUpdateLocation() {
		// Any stored value other than "0" turns this on; with nothing synced, the default "0"
		// keeps it off.
		return !"0".equals(getParam("key_auto_update_location", "0"));
	}
	
	public boolean isSmsChannelAvailable() {
		// Only a synced value of "1" makes the channel unavailable; the default "0" leaves it
		// available.
		return !"1".equals(getParam("sms_channel", "0"));
	}
	
	String defaultKickedTips = "被踢出房间的听众将在15分钟内不能再次进入，是否要将该用户踢出房间？";
	public String getRoomKickedTips() {
		return getParam("room_kicked_tips", defaultKickedTips);
	}

	String defaultBanspeakTips = "被禁言的听众将在15分钟内不能发送文字聊天，不能排麦，是否要将该用户禁言？";
	public String getRoomBanspeakTips() {
		return getParam("room_banspeak_tips", defaultBanspeakTips);
	}
}
