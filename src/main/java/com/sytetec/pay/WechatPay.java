package com.sytetec.pay;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Hands an order the server prepared and signed to the WeChat client for payment; WeChat answers
 * through the app's wxapi entry activity.
 */
public class WechatPay {
	final Activity activity;

	WechatPay(Activity activity) {
		this.activity = activity;
	}

	public static WechatPay getInstance(Activity activity) {
		return new WechatPay(activity);
	}

	public void pay(String appId, String partnerId, String prepayId, String nonceStr,
			String timestamp, String packageValue, String sign) {
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.nonceStr = nonceStr;
		req.timeStamp = timestamp;
		req.packageValue = packageValue;
		req.sign = sign;
		IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
		api.registerApp(appId);
		api.sendReq(req);
	}
}
