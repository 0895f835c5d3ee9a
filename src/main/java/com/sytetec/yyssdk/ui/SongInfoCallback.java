package com.sytetec.yyssdk.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.sytetec.yyssdk.api.XiamiApi;
import com.sytetec.yyssdk.common.Res;

import org.json.JSONObject;

/**
 * The song found for a music entry that had only an identity: its url is downloaded, or the mask
 * closes with a notice when there is none.
 */
class SongInfoCallback extends XiamiApi.XiamiOnlineSongCallback {
	private final YYSSDKRecord owner;

	SongInfoCallback(YYSSDKRecord owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(int code, JSONObject song) {
		String url = song == null ? null : song.optString("url", null);
		if (!TextUtils.isEmpty(url)) {
			owner.download(url);
		} else {
			DownloadCallback.hideMask(owner);
			Toast.makeText(owner, owner.getString(Res.get().getStringId("yyssdk_search_response_fail_nosong")), Toast.LENGTH_SHORT).show();
		}
	}
}
