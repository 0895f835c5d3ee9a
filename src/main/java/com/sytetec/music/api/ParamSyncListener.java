/*
 * Volley success callback for the parameter sync that stores every key of the returned JSON object
 * through OnlineParamsManager, reading last_modify as a long timestamp and every other key as a
 * string. After storing, it refreshes the server time for a logged-in user.
 */
package com.sytetec.music.api;

import android.text.TextUtils;

import com.android.volley.Response;
import com.sytetec.music.common.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class ParamSyncListener implements Response.Listener<String> {
	final OnlineParamsManager manager;
	
	ParamSyncListener(OnlineParamsManager manager) {
		this.manager = manager;
	}
	
	public void onSyncResponse(String response) {
		Logger.debug("===Online Param sync===" + response);
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject obj = new JSONObject(response);
				Iterator<String> keys = obj.keys();
				while (keys.hasNext()) {
					String k = keys.next();
					if (k.equals("last_modify")) {
						OnlineParamsManager.getInstance().setLastModify(obj.getLong(k));
					} else {
						String v = obj.getString(k);
						OnlineParamsManager.getInstance().saveParam(k,v);
					}
				}
				if (UserManager.getInstance().isLoggedIn()) {
					UserManager.getInstance().refreshServerTime();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResponse(String resp) {
		onSyncResponse(resp);
	}
}
