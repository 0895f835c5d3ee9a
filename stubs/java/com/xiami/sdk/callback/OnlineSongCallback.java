// Stand-in for the Xiami SDK's song callback (com.xiami.sdk.callback.OnlineSongCallback): the song,
// or null when it could not be found.
package com.xiami.sdk.callback;

import com.xiami.sdk.OnlineSong;

public interface OnlineSongCallback {
	void onResponse(int code, OnlineSong song);
}
