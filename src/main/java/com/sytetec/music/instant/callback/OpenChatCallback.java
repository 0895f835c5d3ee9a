/*
 * Turns the reply to a request sent by recallMessage into broadcasts whose action ends with msgId.
 * errno 0 gives openchatmessagedone, and any other errno gives openchatmessageerror with errno and
 * message. A timeout or transport error gives openchatmessageerror with no data.
 */
package com.sytetec.music.instant.callback;

import com.sytetec.music.common.Logger;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

class OpenChatCallback extends RainbowManager.RequestCallback {

	/**
	 * Appended to every action name, so only receivers registered for this message react.
	 */
	private final String msgId;
	final RainbowManager manager;

	OpenChatCallback(RainbowManager outer, RainbowManager manager, String msgId) {
		outer.super();
		this.manager = manager;
		this.msgId = msgId;
	}

	@Override
	public void onTimeout() {
		Logger.logDebug(RainbowManager.TAG, "openChatMessage onTimeout:" + msgId);
		InstantBroadcastUtil.sendBroadcast2(
				"com.sytetec.music.instant.br.openchatmessageerror" + msgId,
				null);
	}

	@Override
	public void onSuccess(String responseData) {
		if (!TextUtils.isEmpty(responseData)) {

			Logger.logDebug(RainbowManager.TAG, "openChatMessage onSuccess:" + responseData);
			
			try {
				
				JSONObject json = new JSONObject(responseData);
				// A reply without errno throws here and is caught, so no broadcast is sent.
				int errno = json.getInt("errno");
				if (errno == 0) {
					InstantBroadcastUtil.sendBroadcast2(
							"com.sytetec.music.instant.br.openchatmessagedone"
									+ msgId, null);
				} else {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("errno", errno);
					map.put("message", json.getString("message"));
					InstantBroadcastUtil.sendBroadcast2(
							"com.sytetec.music.instant.br.openchatmessageerror"
									+ msgId, map);
				}				

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
