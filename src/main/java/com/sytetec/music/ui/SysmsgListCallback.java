/*
 * Handles one page of system messages for MessageCenterList. A fetched page is parsed into MSysmsg
 * objects, which are saved to InstantDatabase and marked read. Its JSON objects then go into
 * center.items. Mode 1 replaces the items and other modes append. Both handleFetched and onError
 * always finish the pull view's refresh or load-more.
 */
package com.sytetec.music.ui;

import android.text.TextUtils;

import com.sytetec.music.common.Logger;
import com.sytetec.music.callback.ListPageCallback;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.music.model.MSysmsg;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SysmsgListCallback extends ListPageCallback {

	final MessageCenterList center;

	private final int mode;

	SysmsgListCallback(MessageCenterList center, PullListSource source, int page, int pageSize, int mode) {
		super(source, page, pageSize);
		this.center = center;
		this.mode = mode;
	}

	@Override
	public void handleCached(JSONArray arr) {
	}

	@Override
	public void handleFetched(JSONArray arr) {
		Logger.logDebug(MessageCenterList.TAG, "getSysmsgList onSuccess:" + arr.toString());
		if (arr != null && arr.length() > 0) {
			try {
				List<MSysmsg> sysmsgs = MSysmsg.listFromJson(arr);
				if (sysmsgs.size() > 0) {
					InstantDatabase.getInstance().saveSysMsgs(sysmsgs);
					InstantMessageManager.getInstance().markSysMsgRead();
				}
				// Example: a refresh with 6 objects leaves 6 items, and a load-more of 6 more
				// makes 12.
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
		} else if (mode == 1) {
			center.items.clear();
			center.adapter.notifyDataSetChanged();
		}
		if (mode == 1) {
			center.pullView.onRefreshComplete();
		} else {
			center.pullView.onLoadMoreComplete();
		}
	}

	@Override
	public void onError(String errmsg) {
		Logger.logDebug(MessageCenterList.TAG, "getSysmsgList onError:" + errmsg);
		if (!TextUtils.isEmpty(errmsg)) {
			JSONObject errJson;
			try {
				errJson = new JSONObject(errmsg);
				// showLoadFailed runs only when the text parses with an int "errno" and a string
				// "message". Otherwise the exception is printed and nothing is shown.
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
