/*
 * Turns the reply to reportHadRead into broadcasts whose action ends with the opposite uuid. errno
 * 0 gives reporthadreaddone, and any other errno gives reporthadreaderror with errno and message.
 * A timeout or transport error gives reporthadreaderror with no data.
 */
package com.sytetec.music.instant.callback;

import com.sytetec.music.common.Logger;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

class ReportHadReadCallback extends RainbowManager.RequestCallback {

	private final String uuid;
	final RainbowManager manager;

	ReportHadReadCallback(RainbowManager outer, RainbowManager manager, String uuid) {
		outer.super();
		this.manager = manager;
		this.uuid = uuid;
	}

	@Override
	public void onTimeout() {
		Logger.logDebug(RainbowManager.TAG, "reportHadRead onTimeout:" + uuid);
		InstantBroadcastUtil.sendBroadcast2(
				"com.sytetec.music.instant.br.reporthadreaderror" + uuid, null);
	}

	@Override
	public void onSuccess(String responseData) {
		// {“errno”:error,
		// “message”:”错误消息”}
		if (!TextUtils.isEmpty(responseData)) {

			Logger.logDebug(RainbowManager.TAG, "reportHadRead onSuccess:" + responseData);

			try {

				JSONObject json = new JSONObject(responseData);
				// A reply without errno throws here and is caught, leaving listeners with no
				// broadcast. An empty reply is likewise ignored.
				int errno = json.getInt("errno");
				if (errno == 0) {					
					InstantBroadcastUtil
							.sendBroadcast2(
									"com.sytetec.music.instant.br.reporthadreaddone"
											+ uuid,
									null);
				} else {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("errno", errno);
					// A nonzero errno without a message field throws here, so the error broadcast
					// is skipped as well.
					map.put("message", json.getString("message"));
					InstantBroadcastUtil.sendBroadcast2(
							"com.sytetec.music.instant.br.reporthadreaderror" + uuid,
							map);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
