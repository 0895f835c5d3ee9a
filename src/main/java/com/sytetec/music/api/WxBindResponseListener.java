package com.sytetec.music.api;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The last step of the bind path: receives the user-info JSON delivered by the chain that
 * handleWxBindIntent starts, and passes it to WxLoginManager.bindServer.
 */
class WxBindResponseListener implements Response.Listener<JSONObject> {
    final WxLoginManager owner;

    WxBindResponseListener(WxLoginManager wxLoginManager) {
        owner = wxLoginManager;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleWxBind(response);
    }

    public void handleWxBind(JSONObject userinfo) {
        WxLoginManager.getInstance().bindServer(userinfo);
    }
}
