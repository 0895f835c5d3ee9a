// Stand-in for the Alipay payment helper (com.alipay.android.app.util.AlipayHelper): builds the
// order string as Alipay's mobile payment expects it, but no payment is made: payWithSign answers
// the handler with Alipay's "order not paid" result (resultStatus 4000).
package com.alipay.android.app.util;

import android.app.Activity;
import android.os.Handler;

public class AlipayHelper {
	private static String partner;
	private static String seller;

	public static void init(String partnerId, String sellerId, String publicKey) {
		partner = partnerId;
		seller = sellerId;
	}

	public static String getOrderInfo(String orderId, String subject, String body, String notifyUrl) {
		return "partner=\"" + partner + "\"&seller_id=\"" + seller + "\"&out_trade_no=\"" + orderId
				+ "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&notify_url=\"" + notifyUrl
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
	}

	public static void payWithSign(Activity activity, String sign, String payInfo, Handler handler) {
		handler.obtainMessage(1, "resultStatus={4000};memo={not paid};result={}").sendToTarget();
	}
}
