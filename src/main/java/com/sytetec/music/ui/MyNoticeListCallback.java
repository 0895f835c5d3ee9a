/*
 * Handles one page of the user's notice list for MessageCenterList. A fetched page is parsed into
 * MNotice objects, which are saved to InstantDatabase and marked read. Its JSON objects then go
 * into center.items. Mode 1 replaces the items and other modes append. Either path ends by
 * completing the pull view's refresh or load-more.
 */
package com.sytetec.music.ui;

import android.text.TextUtils;

import com.sytetec.music.common.Logger;
import com.sytetec.music.callback.ListPageCallback;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.music.model.MNotice;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MyNoticeListCallback extends ListPageCallback {

	final MessageCenterList center;

	private final int mode;

	MyNoticeListCallback(MessageCenterList center, PullListSource source, int page, int pageSize, int mode) {
		super(source, page, pageSize);
		this.center = center;
		this.mode = mode;
	}

	@Override
	public void handleCached(JSONArray arr) {
	}

	@Override
	public void handleFetched(JSONArray arr) {
		Logger.logDebug(MessageCenterList.TAG, "getMyNoticeList onSuccess:" + arr.toString());
		if (arr != null && arr.length() > 0) {
			try {
				List<MNotice> notices = MNotice.listFromJson(arr);
				if (notices.size() > 0) {
					InstantDatabase.getInstance().saveNotices(notices);
					InstantMessageManager.getInstance().markNoticesRead();
				}
				// Example: a refresh with 4 objects leaves 4 items, and a load-more of 4 more
				// makes 8.
				if (mode == 1) {
					center.items.clear();
				}
				JSONObject obj;
				for (int i = 0; i < arr.length(); i++) {
					obj = arr.getJSONObject(i);
					center.items.add(obj);
				}
				center.adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A null or empty page leaves the items as they were, even on refresh.
		if (mode == 1) {
			center.pullView.onRefreshComplete();
		} else {
			center.pullView.onLoadMoreComplete();
		}
	}

	@Override
	public void onError(String errmsg) {
		Logger.logDebug(MessageCenterList.TAG, "getMyNoticeList onError:" + errmsg);
		if (!TextUtils.isEmpty(errmsg)) {
			JSONObject errJson;
			try {
				errJson = new JSONObject(errmsg);
				// showLoadFailed is reached only when the text parses and holds both an int
				// "errno" and a string "message".
				errJson.getInt("errno");
				errJson.getString("message");
				center.showLoadFailed();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (mode == 1) {
			center.pullView.onRefreshComplete();
		} else {
			center.pullView.onLoadMoreComplete();
		}
	}

}
