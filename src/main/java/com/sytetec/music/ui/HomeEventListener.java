/*
 * Event listener for the Home screen's topic controls. Each action (listen, record, record-listen,
 * publish, save, reset or add-accompany) is reported to EventTracker as a fixed in-app event name.
 * A list selection instead goes through trackTopicMusicListSelect with the selected list. Only
 * events are reported; no screen state changes.
 */
package com.sytetec.music.ui;

import com.sytetec.music.api.EventTracker;
import com.sytetec.yyssdk.listener.OnEventListener;

class HomeEventListener implements OnEventListener {

	final Home home;

	HomeEventListener(Home home) {
		this.home = home;
	}

	@Override
	public void onAddAccompany() {
		EventTracker.getInstance().trackEventInApp("TouchTopicAddAccompany");
	}

	@Override
	public void onListSelect(String list) {
		EventTracker.getInstance().trackTopicMusicListSelect(list);
	}

	@Override
	public void onListen() {
		EventTracker.getInstance().trackEventInApp("TouchTopicListen");
	}

	@Override
	public void onPublish() {
		EventTracker.getInstance().trackEventInApp("TouchTopicPublish");
	}

	@Override
	public void onRecord() {
		EventTracker.getInstance().trackEventInApp("TouchTopicRecord");
	}

	@Override
	public void onRecordListen() {
		EventTracker.getInstance().trackEventInApp("TouchTopicRecordListen");
	}

	@Override
	public void onReset() {
		EventTracker.getInstance().trackEventInApp("TouchTopicReset");
	}

	@Override
	public void onSave() {
		EventTracker.getInstance().trackEventInApp("TouchTopicSave");
	}
}
