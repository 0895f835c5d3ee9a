/*
 * Turns the raw string body from WxLoginManager.requestAccessToken into a JSONObject and passes it
 * to the wrapped listener. In handleWxAuth, that listener is a WxTokenResponseListener. A body
 * that is not a JSON object is logged and dropped, which ends the chain. A null callback also ends
 * it after the parse.
 */
package com.sytetec.music.api;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class WxAccessTokenStringListener implements Response.Listener<String> {
    final WxLoginManager owner;

    private final Response.Listener<JSONObject> callback;

    WxAccessTokenStringListener(WxLoginManager wxLoginManager,
            Response.Listener<JSONObject> listener) {
        owner = wxLoginManager;
        this.callback = listener;
    }

    @Override
    public void onResponse(String response) {
        handleAccessTokenResponse(response);
    }

    public void handleAccessTokenResponse(String response) {
        Log.d("WXLogin", "===AccessToken===");
        try {
            JSONObject json = new JSONObject(response);
            if (callback != null) {
                callback.onResponse(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
