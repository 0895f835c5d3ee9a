/*
 * Handles GetuiSDK callbacks. A new client id triggers PushManager registration. A JSON payload
 * that has a "msg" field becomes a vibrate-only notification opening Splash, but only while
 * InstantMessageManager is not ready. Invalid JSON is printed and dropped.
 */
package com.sytetec.music.api;

import android.content.Intent;

import com.igexin.push.GetuiSDK;
import com.sytetec.music.App;
import com.sytetec.music.instant.callback.InstantMessageManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class PushMessageListener implements GetuiSDK.GetuiListener {
	final PushManager pushManager;
	PushMessageListener(PushManager pushManager){
		this.pushManager = pushManager;
	}

	@Override
	public void processMessage(String data) {
		try {
			JSONObject jobj = new JSONObject(data);
			String msg;
			if(!InstantMessageManager.getInstance().isReady()){
				if(jobj.has("msg")){
					msg = jobj.getString("msg");
					
					Intent intent = new Intent().setClassName(App.getApp(), "com.sytetec.music.ui.Splash");
					// Every payload field becomes a String extra on the intent, so a number 5
					// arrives as "5" and the receiving activity must parse it.
					Iterator<String> it = jobj.keys();
					while(it.hasNext()){
						String key = it.next();
						intent.putExtra(key, jobj.get(key)+"");
					}
					PushManager.getInstance().showNotificationWithIntent(msg, intent,false);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void resClientid(String clientid) {
		PushManager.getInstance().register(clientid);
	}
	
	
}
