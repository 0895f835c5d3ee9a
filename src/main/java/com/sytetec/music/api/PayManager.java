/*
 * Starts a two-step WeChat order and holds the shared payment settings. payOrder requests a prepay
 * order with a PrepayCallback, which calls createOrder with the returned id. createOrder then
 * fetches the payment parameters, and WxPayCallback passes them on to WechatPay. The callback and
 * payMethod fields are only set and returned here.
 */
package com.sytetec.music.api;

import android.app.Activity;

import com.sytetec.music.ui.PayMoney;

/**
 * 微信支付接口
 */
public class PayManager {

    static PayManager instance;

    PayMoney.TaskKeyCallback callback;

    String payMethod;

    static String TAG = PayManager.class.getName();

    public static PayManager getInstance(){
        if(instance==null){
            instance = new PayManager();
        }
        return instance;
    }

    public void payOrder(Activity activity,String itemId){
        ApiClient.getInstance().createWechatPayOrder(itemId, new PrepayCallback(this, activity, itemId));
    }

    final void createOrder(Activity activity,String itemId,String prepayId){
        ApiClient.getInstance().getWechatPay(itemId, prepayId, new WxPayCallback(this, activity));
    }

    public void setCallback(PayMoney.TaskKeyCallback callback) {
        this.callback = callback;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public PayMoney.TaskKeyCallback getCallback() {
        return callback;
    }

    public String getPayMethod() {
        return payMethod;
    }

}
