// Stand-in for the Getui push client wrapper (com.igexin.push.GetuiSDK): there is no push
// service, so no client id and no message ever reach the listener.
package com.igexin.push;

import android.content.Context;

public class GetuiSDK {
	private static final GetuiSDK instance = new GetuiSDK();

	public interface GetuiListener {
		void processMessage(String data);

		void resClientid(String clientId);
	}

	public static GetuiSDK getInstance() {
		return instance;
	}

	public void initialize(Context context) {
	}

	public void setGetuiListener(GetuiListener listener) {
	}
}
