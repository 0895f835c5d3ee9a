/*
 * Handles the second step of a WeChat payment. It reads app_id, partner_id, prepay_id, package,
 * noncestr, timestamp and sign from the reply and hands them to WechatPay.pay for the given
 * activity. Errors show a long toast on the activity, and cached replies are ignored.
 */
package com.sytetec.music.api;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.pay.WechatPay;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class WxPayCallback implements RestCallback.OnResponseCallback {
    final PayManager manager;
    private final Activity activity;

    WxPayCallback(PayManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onCache(Object data) {
        JSONObject jsonObject = (JSONObject) data;
        handleCache(jsonObject);
    }

    void handleCache(JSONObject data) {
    }

    @Override
    public void onError(String errorMsg) {
        CustomToast.createToast(activity, errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(Object data) {
        JSONObject jsonObject = (JSONObject) data;
        payWithWx(jsonObject);
    }

    /**
     * A null reply does nothing. If any of the seven fields is missing, getString throws before
     * WechatPay is reached, and the paymoney_fail message is toasted through onError. pay takes
     * nonceStr and timestamp before packageValue, which is not the order in which they are read.
     */
    public void payWithWx(JSONObject data) {
        if (data != null) {
            try {
                String appId = data.getString("app_id");
                String partnerId = data.getString("partner_id");
                String prepayId = data.getString("prepay_id");
                String packageValue = data.getString("package");
                String nonceStr = data.getString("noncestr");
                String timestamp = data.getString("timestamp");
                String sign = data.getString("sign");
                WechatPay wechatPay = WechatPay.getInstance(activity);
                wechatPay.pay(appId,partnerId,prepayId,nonceStr,timestamp,packageValue,sign);
            } catch (Exception e) {
                Log.e(PayManager.TAG, e.getMessage(), e);
                onError(activity.getString(R.string.paymoney_fail));
            }

        }
    }
}
