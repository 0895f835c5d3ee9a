/*
 * Binds Topic.currentTopic to the player, seat, tab and present holders and loads seats and
 * presents for its id. It may start playback and sets the favor control opaque or dimmed depending
 * on whether a next topic exists. A null currentTopic does nothing.
 */
package com.sytetec.music.ui;

import com.sytetec.music.App;
import com.sytetec.music.api.UserManager;

import org.json.JSONException;

class TopicRefreshTask implements Runnable {

	final Topic topic;

	TopicRefreshTask(Topic topic) {
		this.topic = topic;
	}

	@Override
	public void run() {
		if (this.topic.currentTopic != null) {
			try {
				// The id is read first, so a topic without one throws before any holder is
				// touched, and the catch skips the whole refresh.
				String promotorId = this.topic.currentTopic.getString("id");
				this.topic.playerHolder.bindTopic(this.topic.currentTopic);
				this.topic.seatHolder.setSeatTopic(this.topic.currentTopic);
				this.topic.tabHolder.setTopic(this.topic.currentTopic);
				this.topic.preTabHolder.setTopic(this.topic.currentTopic);
				this.topic.seatHolder.loadSeats(promotorId);
				this.topic.preTabHolder.loadPresents(promotorId);
				// play automatically when the setting allows it on the current network
				if (UserManager.getInstance().getWifiPlay() == 0
						|| UserManager.getInstance().getWifiPlay() == 1
						&& App.getApp().isWiFiActive()) {
					// Because && binds tighter than ||, a value of 0 plays on any network and 1
					// plays only on Wi-Fi. For example, 2 never plays here.
					this.topic.playerHolder.playTopic();
				}
				if (this.topic.hasNext()) {
					this.topic.playerHolder.setFavorOpaque();
				} else {
					this.topic.playerHolder.setFavorDimmed();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
