/*
 * Reports whether any network that ConnectivityManager lists is in the CONNECTED state.
 */
package com.sytetec.music.instant.callback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sytetec.music.App;

public class NetworkUtil {

	private static final String TAG = NetworkUtil.class.getSimpleName();

	/**
	 * Checks through the application context from App.
	 */
	public static boolean isNetworkAvailable() {
		return hasConnectedNetwork(App.getApp());
	}

	/**
	 * Stops at the first connected entry. A missing service or a null network list gives false.
	 */
	public static boolean hasConnectedNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isConnected = false;
		if (null != cm) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						isConnected = true;
						break;
					}
				}
			}
		}
		return isConnected;
	}
}
