/*
 * The last step of the WeChat login path: receives the user-info JSON produced by the chain that
 * handleWxAuthIntent starts, and passes it to WxLoginManager.loginWithServer to sign in with the
 * server.
 */
package com.sytetec.music.api;

import com.android.volley.Response;

import org.json.JSONObject;

class WxLoginResponseListener implements Response.Listener<JSONObject> {
    final WxLoginManager owner;

    WxLoginResponseListener(WxLoginManager wxLoginManager) {
        owner = wxLoginManager;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleWxLogin(response);
    }

    public void handleWxLogin(JSONObject userinfo) {
        WxLoginManager.getInstance().loginWithServer(userinfo);
    }
}
