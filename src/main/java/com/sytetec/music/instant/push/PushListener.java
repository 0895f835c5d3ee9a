/*
 * Receives the push WebSocket's events for a PushManager and keeps its connected flag current. A
 * connect asks the server whether the login is taken, starts the heartbeat service and resyncs
 * messages and unexpired sessions. A disconnect or an error starts a thread that retries after a
 * short wait. Each text frame is parsed as JSON, its packet id is reported, and the packet is
 * passed to dispatch by its rsp_type.
 */
package com.sytetec.music.instant.push;

import android.content.Intent;
import android.text.TextUtils;

import com.sytetec.music.common.Logger;
import com.sytetec.music.instant.websocket.WebSocketClient;

import org.json.JSONException;
import org.json.JSONObject;

class PushListener implements WebSocketClient.WebSocketListener {

	final PushManager owner;

	PushListener(PushManager owner) {
		this.owner = owner;
	}

	@Override
	public void onConnect() {
		Logger.logDebug("WebSocketClient.Listener onConnect", "onConnect");
		this.owner.connected = true;
		this.owner.checkLoginOccupied();
		Intent i = new Intent(
				"com.sytetec.music.instant.heartbeatservice");
		owner.context.startService(i);
		MessageSyncManager.getInstance().fetchMessagesAfterReconnect();
		MessageSyncManager.getInstance().syncUnexpiredSessions();
	}

	@Override
	public void onDisconnect(int code, String reason) {
		Logger.logDebug("WebSocketClient.Listener onDisconnect", "code:"
				+ code + " -- reason:" + reason);
		this.owner.connected = false;
		// 从下线情况 则尝试链接
		(new DisconnectRetryThread(this)).start();
	}

	@Override
	public void onError(Exception error) {
		Logger.logWarning("WebSocketClient.Listener onError",
				error.getMessage() + "");
		this.owner.connected = false;
		// 从错误中尝试重连
		(new ErrorRetryThread(this)).start();
	}

	@Override
	public void onMessage(String data) {
		Logger.logDebug("WebSocketClient.Listener onMessage", data);
		try {
			JSONObject jo = new JSONObject(data);
			// Both keys are required: a frame without rsp_type or packet_id throws, so it is
			// neither reported nor dispatched.
			String rspType = jo.getString("rsp_type");
			String pid = jo.getString("packet_id");

			if (!TextUtils.isEmpty(pid)) { // 收到服务器返回的包
				// The packet id is reported before dispatch, so it is recorded even if a handler
				// later fails.
				MessageSyncManager.getInstance().reportPacket(pid);
			}
			this.owner.dispatch(rspType, jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBinaryMessage(byte[] data) {
		Logger.logDebug("WebSocketClient.Listener onMessage data",
				data.toString());
	}

}
