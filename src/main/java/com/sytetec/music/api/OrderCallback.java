/*
 * Handles the server's reply to an order request. On success, the returned order id, together with
 * the subject and body given at construction, is built into an order string by AlipayHelper.
 * AlipayManager.requestSignature then signs that string, and an AlipaySignListener carries the
 * activity, the string and the handler onward. Request errors are only logged under
 * AlipayManager.TAG, and cached responses are ignored.
 */
package com.sytetec.music.api;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.alipay.android.app.util.AlipayHelper;
import com.sytetec.music.common.Logger;
import com.sytetec.music.common.UrlConfig;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class OrderCallback implements RestCallback.OnResponseCallback {
    final AlipayManager payment;
    private final String subject;
    private final String body;
    private final Activity activity;
    private final Handler handler;

    OrderCallback(AlipayManager paramAlipayManager, String paramString1, String paramString2, Activity paramActivity, Handler paramHandler) {
        this.payment = paramAlipayManager;
        this.subject = paramString1;
        this.body = paramString2;
        this.activity = paramActivity;
        this.handler = paramHandler;
    }

    /**
     * Expects a JSON object with an "id" field. If the field is missing, the JSONException is
     * logged and no signature is requested.
     */
    public void handleOrder(JSONObject paramJSONObject) {
        AlipayManager.log("Response order user[" + UserManager.getInstance().getUserId() + "] " + paramJSONObject.toString());
        Logger.debug("=====Pay order===" + paramJSONObject.toString());
        try {
            String str = AlipayHelper.getOrderInfo(paramJSONObject.getString("id"), subject, body, UrlConfig.alipayCallbackUrl);
            AlipayManager.log("Request alipay signature user[" + UserManager.getInstance().getUserId() + "] ");
            payment.requestSignature(str, new AlipaySignListener(this, activity, str, handler));

        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
            AlipayManager.log("===Error===" + localJSONException.getMessage());
        }
    }

    public void handleCache(JSONObject paramJSONObject) {
    }

    @Override
    public void onCache(Object paramObject) {
        // The cast assumes the REST layer delivers a JSONObject; any other type throws
        // ClassCastException here.
        handleCache((JSONObject) paramObject);
    }

    @Override
    public void onError(String paramString) {
        Log.e(AlipayManager.TAG, paramString);
    }

    @Override
    public void onSuccess(Object paramObject) {
        // Same cast assumption as onCache: a non-JSONObject reply throws before handleOrder runs.
        handleOrder((JSONObject) paramObject);
    }

}
