/*
 * Base for screens that request an SMS code. Subclasses supply a mobile, a password and an action,
 * and the VerifyEventHandler built in onCreate is registered with SmsManager while the activity is
 * resumed.
 */
package com.sytetec.music.ui;

import android.os.Bundle;

import cn.smssdk.EventHandler;

import com.sytetec.music.api.SmsManager;

public abstract class BaseVerifyActivity extends BaseActivity {

	EventHandler eventHandler;

	abstract String getMobile();

	abstract String getPassword();

	abstract String getAction2();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initEventHandler();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering on pause pairs with registering on resume, so SMS results reach only the
		// screen in front.
		SmsManager.getInstance().unregisterHandler(this.eventHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SmsManager.getInstance().registerHandler(this.eventHandler);
	}

	void initEventHandler() {
		this.eventHandler = new VerifyEventHandler(this);
	}

}
