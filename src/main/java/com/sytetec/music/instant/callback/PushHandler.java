/*
 * Applies session countdown updates on the Looper thread this handler was created on. For what 0
 * it reads opposite, sessionStatus and startTime from the Bundle and writes them into the cached
 * ConversationTimer for that opposite.
 */
package com.sytetec.music.instant.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sytetec.music.instant.timer.ConversationTimer;

class PushHandler extends Handler {
	final RainbowManager manager;

	PushHandler(RainbowManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			// 更新倒计时
			case 0:
				Bundle b = msg.getData();
				if (b != null
						&& InstantSessionCache.getInstance().containsSession(
								b.getString("opposite"))) {
					ConversationTimer timer = InstantSessionCache.getInstance()
							.getSession(b.getString("opposite"));
					// Nothing changes when no session is cached for that opposite.
					if (timer != null) {
						timer.setDuration(b.getInt("sessionStatus"));
						timer.setStartTime(b.getLong("startTime"));
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
