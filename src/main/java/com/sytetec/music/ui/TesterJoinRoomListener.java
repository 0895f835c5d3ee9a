/*
 * Room data listener for TesterDaya. It logs the join-room result at error level under the tag
 * "test"; data pushes and errors are ignored.
 */
package com.sytetec.music.ui;

import android.util.Log;

import com.sytetec.music.api.RoomManager;

import org.json.JSONObject;

class TesterJoinRoomListener implements RoomManager.RoomDataListener {

	final TesterDaya tester;

	TesterJoinRoomListener(TesterDaya tester) {
		this.tester = tester;
	}

	@Override
	public void onData(JSONObject data) {
	}

	@Override
	public void onError(int code, String msg) {
	}

	@Override
	public void onResult(JSONObject data) {
		Log.e("test", "===JoinRoom===" + data);
	}

}
