/*
 * Handles the message-list reply requested by fetchMessageList. An errno reply becomes a
 * getmessagelisterror broadcast carrying errno and message. Any other reply is parsed as an array
 * and saved, and a non-empty list triggers one of two done broadcasts, chosen by isReconnect.
 * Timeouts and transport errors send getmessagelisterror with no data.
 */
package com.sytetec.music.instant.callback;

import com.sytetec.music.common.Logger;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.model.MMessage;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MessageListCallback extends RainbowManager.RequestCallback {

	/**
	 * True when the fetch came from onRainbowConnect; it selects websocketreconnectmessagelist
	 * instead of getmessagelistdone.
	 */
	private final boolean isReconnect;
	final RainbowManager manager;

	MessageListCallback(RainbowManager outer, RainbowManager manager, boolean isReconnect) {
		outer.super();
		this.manager = manager;
		this.isReconnect = isReconnect;
	}

	@Override
	public void onTimeout() {
		Logger.logDebug(RainbowManager.TAG, "getMessageList onTimeout, isReconnect:" + isReconnect);
		InstantBroadcastUtil.sendBroadcast2(
				"com.sytetec.music.instant.br.getmessagelisterror",
				null);
	}

	@Override
	public void onSuccess(String responseData) {
		// An empty reply sends no broadcast at all, so neither a done nor an error action reaches
		// listeners.
		if (!TextUtils.isEmpty(responseData)) {

			Logger.logDebug(RainbowManager.TAG, "getMessageList onSuccess:" + responseData);
			
			try {
				
				if (manager.isErrorResponse(responseData)) {
					JSONObject responseJsonobject = new JSONObject(
							responseData);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("errno", responseJsonobject.getInt("errno"));
					map.put("message",
							responseJsonobject.getString("message"));
					InstantBroadcastUtil.sendBroadcast2(
							"com.sytetec.music.instant.br.getmessagelisterror",
							map);
					
				} else {
					JSONArray json = new JSONArray(responseData);
					List<MMessage> mList = MMessage.listFromJson(json);
					// 保存到数据库
					InstantDatabase.getInstance().saveMessages(mList);
					// saveMessages has already run by this point, so an empty list still reaches
					// the database call but produces no broadcast.
					if (mList != null && mList.size() > 0) {
						if (isReconnect) {
							InstantBroadcastUtil
									.sendBroadcast2(
											"com.sytetec.music.instant.br.websocketreconnectmessagelist",
											null);
						} else {
							InstantBroadcastUtil
									.sendBroadcast2(
											"com.sytetec.music.instant.br.getmessagelistdone",
											null);

						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
