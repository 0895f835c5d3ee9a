package com.sytetec.music.api;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Handles failures of the access-token request by logging the message and stack trace under the
 * WXLogin tag. No listener is called.
 */
class WxErrorListener implements Response.ErrorListener {
    final WxLoginManager owner;

    WxErrorListener(WxLoginManager wxLoginManager) {
        owner = wxLoginManager;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("WXLogin", "===Error===" + error.getMessage(), error);
    }
}
