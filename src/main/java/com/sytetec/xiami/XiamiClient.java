package com.sytetec.xiami;

import android.content.Context;

import com.xiami.sdk.XiamiSDK;

/**
 * Holds the one Xiami SDK client of the process, made with the app's Xiami key on first use.
 */
public class XiamiClient {
	private static final String KEY = "YOUR_XIAMI_API_KEY";
	private static final String SECRET = "YOUR_XIAMI_API_SECRET";
	private static XiamiClient instance;
	private final XiamiSDK sdk;

	private XiamiClient(Context context) {
		sdk = new XiamiSDK(context.getApplicationContext(), KEY, SECRET);
	}

	public static synchronized XiamiClient get(Context context) {
		if (instance == null) {
			instance = new XiamiClient(context);
		}
		return instance;
	}

	public XiamiSDK getXiamiSdk() {
		return sdk;
	}
}
