// Stand-in for the Xiami SDK's song (com.xiami.sdk.OnlineSong): one song object of the stand-in
// music routes (see XiamiSDK).
package com.xiami.sdk;

import org.json.JSONObject;

public class OnlineSong {
	private final JSONObject song;

	OnlineSong(JSONObject song) {
		this.song = song;
	}

	public long getSongId() {
		return song.optLong("song_id");
	}

	public String getSongName() {
		return song.optString("song_name", null);
	}

	public String getArtistName() {
		return song.optString("artist_name", null);
	}

	// The routes give one cover image; it serves every size.
	public String getImageUrl(int size) {
		return song.optString("logo", null);
	}

	public String getListenFile() {
		return song.optString("listen_file", null);
	}
}
