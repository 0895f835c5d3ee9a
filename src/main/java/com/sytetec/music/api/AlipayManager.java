/*
 * Singleton entry point for payment calls. The first getInstance call configures AlipayHelper with
 * the partner and seller from App plus the fixed pubKey2 string. requestOrder asks ApiClient to
 * create an order and hands the reply to OrderCallback. requestSignature posts content to the
 * server's signing endpoint and returns the response string to the caller's listener.
 */
package com.sytetec.music.api;

import android.app.Activity;
import android.os.Handler;

import com.alipay.android.app.util.AlipayHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.sytetec.music.App;
import com.sytetec.music.common.UrlConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlipayManager {
	static AlipayManager instance;
	static String TAG = AlipayManager.class.getName();

	private AlipayManager() {
	}

	public static AlipayManager getInstance() {
		// Setup runs only while no instance exists, so AlipayHelper.init is called on first use
		// and skipped on later calls.
		if (instance == null) {
			instance = new AlipayManager();
			String pubKey2 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
			AlipayHelper.init(App.getApp().getPartner(), App.getApp().getSeller(),
					pubKey2);
		}
		return instance;
	}

	// Only formats a timestamp; the message is not written anywhere.
	public static void log(String string) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date_time = df.format(new Date());
	}

	public void requestOrder(final Activity activity, final String plan_id,
			final String amount, final String money, final Handler handler) {
		log("Request Order plan_id [" + plan_id + "] plan_name[" + amount
				+ "] price[" + money + "] user["
				+ UserManager.getInstance().getUserId() + "]");
		ApiClient.getInstance().createOrder(plan_id,
				new OrderCallback(this, amount, money, activity, handler));
	}

	public void requestSignature(String content, Response.Listener<String> listener) {
		SignedStringRequest request = new SignedStringRequest(this,
				Request.Method.POST, UrlConfig.siteBaseUrl + "gc/alipaysign/",
				listener, new VolleyErrorLogger(this), content);
		// Each call builds a new Volley request queue; errors go to VolleyErrorLogger rather than
		// to the listener.
		Volley.newRequestQueue(App.getApp()).add(request);
	}
}
