/*
 * Receives the result of the play request that RoomMusicFragment.play sends through RoomManager. A
 * success does nothing here; any error code shows the play-failure toast on the fragment's
 * activity.
 */
package com.sytetec.music.ui.room;

import com.sytetec.music.R;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.ui.toast.CustomToast;

import org.json.JSONObject;

class PlayCallback implements RoomManager.RoomListener {

	final RoomMusicFragment owner;

	PlayCallback(RoomMusicFragment roomMusicFragment) {
		owner = roomMusicFragment;
	}

	@Override
	public void onResult(JSONObject result) {
		
	}

	@Override
	public void onError(int code, String error) {
		CustomToast.createToast(
				owner.getActivity(),
				R.string.room_music_play_fail, 0).show();
	}
}
