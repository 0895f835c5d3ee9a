/*
 * Takes the text reply of a Volley request for an Alipay signature and starts payment with it.
 * onResponse forwards to handleSignResponse, which logs the reply, reads the signature from
 * data.en_words and passes it, with the pay info and handler given to the constructor, to
 * AlipayHelper.payWithSign on the stored activity.
 */
package com.sytetec.music.api;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.alipay.android.app.util.AlipayHelper;
import com.android.volley.Response;
import com.sytetec.music.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class AlipaySignListener implements Response.Listener<String> {

    private final Activity activity;
    private final String payInfo;
    final OrderCallback owner;
    private final Handler handler;

    AlipaySignListener(OrderCallback owner, Activity activity, String payInfo, Handler handler) {
        this.owner = owner;
        this.activity = activity;
        this.payInfo = payInfo;
        this.handler = handler;
    }

    public void handleSignResponse(String response) {
        AlipayManager.log("Response alipay signature user[" + UserManager.getInstance().getUserId() + "] " + response.toString());
        Logger.debug("=====Pay sign====" + response);

        try {
            JSONObject json = new JSONObject(response);
            // Both keys must be present. If either is missing, no payment starts and nothing is
            // reported.
            if (json.has("data") && json.getJSONObject("data").has("en_words")) {
                String sign = json.getJSONObject("data").getString("en_words");
                AlipayHelper.payWithSign(this.activity, sign, this.payInfo, this.handler);
            }
        } catch (JSONException e) {
            Log.e(AlipayManager.TAG, e.getMessage(), e);
        }

    }

    public void onResponse(String response) {
        handleSignResponse(response);
    }
}
