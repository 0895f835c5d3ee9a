/*
 * Lazily created singleton that drives PlayerService by sending it intents. Each control method
 * builds an intent with an action string and extras, then calls startService, and the service does
 * the work. The class also holds app-wide player settings (the context from init, the default
 * icon, the notification-bar switch). It registers a PlayerserviceReceiver for the service's six
 * status actions.
 */
package com.sytetec.playerservice;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.sytetec.playerservice.receiver.PlayerserviceReceiver;

import java.util.HashMap;
import java.util.Map;

public class PlayerManager {

	static PlayerManager instance;

	Context mContext;
	
	int defaultIcon = -1;
	boolean enableNotificationBar = true;
	
	private PlayerManager() {

	}
	
	private void doAction(Context context, String action){
		doAction(context,action,null);
	}
	
	/**
	 * Each map value becomes a String extra under its key, and a null map sends the bare action.
	 * For example, setVolume(ctx, 5) sends the extra "volume"="5".
	 */
	private void doAction(Context context, String action,
			Map<String, String> value) {
		Intent intent = new Intent(context, PlayerService.class);
		intent.setAction(action);
		if (value != null) {
			for (String key : value.keySet()) {
				intent.putExtra(key, value.get(key));
			}
		}
		context.startService(intent);
	}
	
	/**
	 * Created on the first call and then returned on every later call.
	 */
	public static PlayerManager get() {
		if (instance == null) {
			instance = new PlayerManager();
		}
		return instance;
	}

	public Context getContext() {
		return mContext;
	}
	
	public int getDefaultIcon() {
		return defaultIcon;
	}

	/**
	 * Stores the context for getContext; the control methods take their own context and do not
	 * read this one.
	 */
	public void init(Context ctx){
		mContext = ctx;
	}
	
	public boolean isEnableNotificationBar() {
		return enableNotificationBar;
	}

	public void pause(Context context) {
		doAction(context,"ACTION_TORAY_MUSIC_PAUSE");
	}
	
	public void play(Context context,PlayList list) {
		// Builds its own intent because doAction only carries String extras, while the whole
		// PlayList travels as a Serializable under "playlist".
		Intent intent = new Intent(context, PlayerService.class);
		intent.setAction("ACTION_TORAY_MUSIC_PLAY");
		Bundle bundle = new Bundle();
		bundle.putSerializable("playlist", list);
		intent.putExtras(bundle);
		context.startService(intent);
	}
	
	public void registerReceiver(Context context,PlayerserviceReceiver receiver){
		// The filter lists the six status actions the receiver gets. Pair each call with
		// unregisterReceiver on the same context.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_TORAY_MUSIC_PLAY");
		intentFilter.addAction("ACTION_TORAY_MUSIC_PAUSE");
		intentFilter.addAction("ACTION_TORAY_MUSIC_BUFFER");
		intentFilter.addAction("ACTION_TORAY_MUSIC_STOP");
		intentFilter.addAction("ACTION_TORAY_MUSIC_COMPLETE");
		intentFilter.addAction("ACTION_TORAY_MUSIC_PROGRESS");
		context.registerReceiver(receiver, intentFilter);
	}
	
	public void setDefaultIcon(int defaultIcon) {
		this.defaultIcon = defaultIcon;
	}

	public void setEnableNotificationBar(boolean enableNotificationBar) {
		this.enableNotificationBar = enableNotificationBar;
	}

	public void setVolume(Context context,int volume) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("volume", volume+"");
		doAction(context,"ACTION_TORAY_MUSIC_SET_VOLUME", map);
	}

	public void stop(Context context) {
		doAction(context,"ACTION_TORAY_MUSIC_STOP");
	}

	public void unregisterReceiver(Context context,PlayerserviceReceiver receiver) {
		try {
			// Exceptions are swallowed, so unregistering a receiver that was never registered, or
			// unregistering twice, has no effect.
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}


	public void updateProgress(Context context,int progress) {
		Map<String, String> map = new HashMap<String, String>();
		// The progress value is sent under the key "position", not "progress".
		map.put("position", progress+"");
		doAction(context,"ACTION_TORAY_MUSIC_UPDATE_PROGRESS", map);
	}
	
}
