/*
 * Manages SMS verification codes. When OnlineParamsManager reports the SMS channel available,
 * event handlers register with SMSSDK. Otherwise a single handler is kept locally for
 * SmsSendCallback and VerifyCallback to call. sendCode and verifyCode always go through ApiClient,
 * whichever way the handler is registered.
 */
package com.sytetec.music.api;

import android.util.Log;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsManager {
	
	/**
	 * Passed as the data argument of afterEvent. getMessage returns the text wrapped as JSON under
	 * the key "detail".
	 */
	public class SmsException extends Throwable{
		
		JSONObject detail = new JSONObject();
		
		public SmsException(String Detail){
			setDetail(Detail);
		}
		
		public void setDetail(String Detail){
			if(detail != null)
				try {
					detail.put("detail", Detail);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		
		@Override
		public String getMessage(){
			return detail.toString();
		}
		
		@Override
		public void printStackTrace() {
			Log.d("SMSThrowable", "error !!!");
		}
		
	}
	
	public static SmsManager getInstance() {
		if (instance == null) {
			instance = new SmsManager();
		}
		return instance;
	}

	static SmsManager instance = null;
	
	/**
	 * Holds only one handler. Registering another replaces it, and unregistering clears it
	 * whatever handler is passed.
	 */
	EventHandler handler = null;

	public void registerHandler(EventHandler paramEventHandler) {
		if (OnlineParamsManager.getInstance().isSmsChannelAvailable())
			SMSSDK.registerEventHandler(paramEventHandler);
		else
			handler = paramEventHandler;
	}

	public void sendCode(String phone) {
		ApiClient.getInstance().sendSmsCode(phone,
				new SmsSendCallback(this));
	}

	public void verifyCode(String phone, String code) {
		// Note the argument order: code first, then phone.
		ApiClient.getInstance().checkSmsCode(code, phone,
				new VerifyCallback(this));
	}

	public void unregisterHandler(EventHandler paramEventHandler) {
		if (OnlineParamsManager.getInstance().isSmsChannelAvailable())
			SMSSDK.unregisterEventHandler(paramEventHandler);
		else
			handler = null;
	}

	public boolean isReady() {
		return OnlineParamsManager.getInstance().isSmsChannelAvailable();
	}

}
