// Stand-in for the Xiami SDK's song list callback (com.xiami.sdk.callback.OnlineSongsCallback): the
// songs of one page, or null when the search failed.
package com.xiami.sdk.callback;

import com.xiami.sdk.OnlineSong;

import java.util.List;

public interface OnlineSongsCallback {
	void onResponse(int code, List<OnlineSong> songs);
}
