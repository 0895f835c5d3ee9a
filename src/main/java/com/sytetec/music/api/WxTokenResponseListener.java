/*
 * The second step of the WeChat auth chain: takes the parsed token response and, when it contains
 * both access_token and openid, notifies the manager's loginListener. It then requests the user
 * profile with those values, passing along the caller's listener for the final result. A null
 * response or one missing either field is dropped without any callback.
 */
package com.sytetec.music.api;

import com.android.volley.Response;

import org.json.JSONObject;

class WxTokenResponseListener implements Response.Listener<JSONObject> {
    final WxLoginManager owner;

    private final Response.Listener<JSONObject> callback;

    WxTokenResponseListener(WxLoginManager wxLoginManager,
            Response.Listener<JSONObject> listener) {
        owner = wxLoginManager;
        this.callback = listener;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleWxToken(response);
    }

    public void handleWxToken(JSONObject response) {
        if (response != null && response.has("access_token")
                && response.has("openid")) {
            try {
                // onAccessTokenReceived fires before the fields are read. Any exception thrown by
                // it, by getString or by requestUserInfo is reported through onUserInfoError along
                // with the raw response.
                if (owner.loginListener != null) {
                    owner.loginListener.onAccessTokenReceived();
                }
                String accessToken = response.getString("access_token");
                String openId = response.getString("openid");
                owner.requestUserInfo(accessToken, openId, callback);
            } catch (Exception e) {
                if (owner.loginListener != null) {
                    owner.loginListener.onUserInfoError(response, e);
                }
            }
        }
    }
}
