/*
 * Connects or disconnects the RainbowManager link when an app-activity broadcast arrives: a true
 * "stat" extra connects a logged-in user who is not already connected, while false or a missing
 * extra disables and disconnects an open connection.
 */
package com.sytetec.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytetec.music.api.UserManager;
import com.sytetec.music.instant.callback.RainbowManager;

public class ActiveStatReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.sytetec.music.instant.br.appactivestat".equals(intent.getAction())) {
			if (intent.getBooleanExtra("stat", false)) {
				if (UserManager.getInstance().isLoggedIn()
						&& !RainbowManager.getInstance().isConnected()) {
					RainbowManager.getInstance().connect();
				}
			} else {
				if (RainbowManager.getInstance().isConnected()) {
					RainbowManager.getInstance().setEnabled(false);
					RainbowManager.getInstance().disconnect();
				}
			}
		}
	}
}
