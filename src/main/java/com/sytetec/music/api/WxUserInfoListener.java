/*
 * Volley listener that turns the WeChat user-info reply into a JSON object for the caller's
 * callback, adding the access token and copying the head image URL under "head".
 */
package com.sytetec.music.api;

import android.util.Log;

import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

class WxUserInfoListener implements Response.Listener {
	final WxLoginManager owner;
	
	private final Response.Listener callback;
	private final String accessToken;
	
	WxUserInfoListener(WxLoginManager owner, String token, Response.Listener callback) {
		this.owner = owner;
		this.accessToken = token;
		this.callback = callback;
	}
	
	public void parseUserInfo(String response) {
		Log.d("WXLogin", "===UserInfo===" + response);
		try {
			JSONObject obj = new JSONObject(response);
			String nickname = obj.getString("nickname");
			// Takes the nickname's ISO8859-1 bytes and decodes them as UTF-8, so a UTF-8 name that
			// was read as Latin-1 text comes back intact.
			obj.put("nickname", new String(nickname.getBytes("ISO8859-1"), "utf-8"));
			//wx login access_token
			obj.put("access_token", accessToken);
			obj.put("head", obj.getString("headimgurl"));
			if (callback != null) {
				callback.onResponse(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (owner.loginListener != null) {
				owner.loginListener.onUserInfoError(null, e);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(Object response) {
		parseUserInfo((String)response);
	}

}
