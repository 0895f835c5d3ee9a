/*
 * Room listener for TesterDaya that logs the music list result at error level under the tag "test"
 * and ignores errors.
 */
package com.sytetec.music.ui;

import android.util.Log;

import com.sytetec.music.api.RoomManager;

import org.json.JSONObject;

class TesterMusicListListener implements RoomManager.RoomListener {

	final TesterDaya tester;

	TesterMusicListListener(TesterDaya tester) {
		this.tester = tester;
	}

	@Override
	public void onError(int code, String msg) {
	}

	@Override
	public void onResult(JSONObject data) {
		Log.e("test", "===MusicList===" + data);
	}

}
