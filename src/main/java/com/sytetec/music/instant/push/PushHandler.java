/*
 * Applies session status updates to the cached ConversationTimer on the Looper thread the handler
 * is bound to. handleSessionStatus posts what 0 with a Bundle of opposite, sessionStatus and
 * startTime. If that session is cached and its timer exists, sessionStatus becomes the timer's
 * duration and startTime becomes its start time. Other codes are ignored, and any exception is
 * only logged.
 */
package com.sytetec.music.instant.push;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sytetec.music.instant.callback.InstantSessionCache;
import com.sytetec.music.instant.timer.ConversationTimer;

class PushHandler extends Handler {

	final PushManager owner;

	PushHandler(PushManager owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				if (b != null) {
					if (InstantSessionCache.getInstance().containsSession(
							b.getString("opposite"))) {
						ConversationTimer timer = InstantSessionCache.getInstance().getSession(
								b.getString("opposite"));
						if (timer != null) {
							timer.setDuration(b.getInt("sessionStatus"));
							timer.setStartTime(b.getLong("startTime"));
						}
					}
				}

				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
