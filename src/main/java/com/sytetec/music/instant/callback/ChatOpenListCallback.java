/*
 * Handles the reply to an open-list request. For each {id, open_time} entry whose open_time is
 * above 0, it deletes the matching local message. A non-empty array then produces one
 * conversationchange broadcast. Timeouts and transport errors are only logged.
 */
package com.sytetec.music.instant.callback;

import com.sytetec.music.common.Logger;
import com.sytetec.music.database.InstantDatabase;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class ChatOpenListCallback extends RainbowManager.RequestCallback {

	final RainbowManager manager;

	ChatOpenListCallback(RainbowManager outer, RainbowManager manager) {
		outer.super();
		this.manager = manager;
	}

	@Override
	public void onTimeout() {

		Logger.logDebug(RainbowManager.TAG, "getChatOpenList onTimeout");
	}

	@Override
	public void onSuccess(String responseData) {
		
		// [{"id": msg_id, "open_time": time}, ...]

		if (!TextUtils.isEmpty(responseData)) {
			Logger.logDebug(RainbowManager.TAG, "getChatOpenList onSuccess:" + responseData);
			
			try {
				
				// An object reply, such as an error body, fails JSONArray parsing and is caught,
				// so nothing is deleted or broadcast.
				JSONArray json = new JSONArray(responseData);
				if (json != null && json.length() > 0) {
					for (int i = 0; i < json.length(); i++) {

						// Each entry has its own try, so a malformed entry is skipped without
						// stopping the rest.
						try {
							JSONObject object = json.getJSONObject(i);
							String msgId = object.getString("id");
							long openTime = object.getLong("open_time");
							if (openTime>0) {
								// 被打开了 删除消息
								InstantDatabase.getInstance().deleteMessage(
										InstantDatabase.getInstance()
												.getMessage(msgId));
							} 
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					InstantBroadcastUtil.sendBroadcast2(
							"com.sytetec.music.instant.br.conversationchange", null);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
