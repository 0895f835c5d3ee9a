/*
 * Finishes a send started by sendMessage, which cached the message first. On a timeout or an errno
 * reply, it looks up the stored message by its local id, deletes it from MessageCache and
 * broadcasts sendmessageerror keyed by that message's receiver. On success, it builds the server's
 * message from the reply, swaps it in for the local id, updates the conversation and broadcasts
 * sendmessagedone keyed by the new receiver.
 */
package com.sytetec.music.instant.callback;

import com.sytetec.music.common.Logger;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.model.MMessage;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

class SendMessageCallback extends RainbowManager.RequestCallback {

	/**
	 * The message as it was sent. Only its local msgId is used; the current copy is reread from
	 * the database.
	 */
	private final MMessage message;
	final RainbowManager manager;

	SendMessageCallback(RainbowManager outer, RainbowManager manager, MMessage message) {
		outer.super();
		this.manager = manager;
		this.message = message;
	}

	@Override
	public void onTimeout() {
		if (message != null) {

			Logger.logDebug(RainbowManager.TAG, "sendMessage onTimeout:" + message.getMsgId());
			MMessage mesg = InstantDatabase.getInstance().getMessage(
					message.getMsgId());
			MessageCache.getInstance().deleteMessage(mesg);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("msgId", message.getMsgId());
			map.put("message", mesg);

			InstantBroadcastUtil.sendBroadcast2(
					"com.sytetec.music.instant.br.sendmessageerror"
							+ mesg.getReceiver(), map);
		}
	}

	@Override
	public void onSuccess(String responseData) {
		if (!TextUtils.isEmpty(responseData)) {
			
			Logger.logDebug(RainbowManager.TAG, "sendMessage onSuccess:" + responseData);
			
			try {
				
				if (manager.isErrorResponse(responseData)) {
					MMessage mMessage = InstantDatabase.getInstance().getMessage(
							message.getMsgId());
					// 发送消息出错
					MessageCache.getInstance().deleteMessage(
							mMessage);
					// 返回错误信息
					JSONObject responseJsonobject = new JSONObject(
							responseData);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("msgId", message.getMsgId());
					map.put("message", mMessage);
					// errno and the server's text travel under errno and errmessage, while message
					// holds the stored MMessage.
					map.put("errno", responseJsonobject.getInt("errno"));
					map.put("errmessage",
							responseJsonobject.getString("message"));

					InstantBroadcastUtil.sendBroadcast2(
							"com.sytetec.music.instant.br.sendmessageerror"
									+ mMessage.getReceiver(),
							map);
					
				} else {
					MMessage mesg = InstantDatabase.getInstance().getMessage(
							message.getMsgId());

					JSONObject json = new JSONObject(responseData);

					MMessage newmsg = new MMessage(json);
					InstantDatabase.getInstance().replaceMessageId(
							message.getMsgId(), newmsg);
					MessageCache.getInstance().removeMessage(mesg);
					// 更新最新会话
					InstantDatabase.getInstance().updateConversation(
							newmsg);

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("message", newmsg);
					// The done broadcast carries the original local msgId alongside the server's
					// message, so a receiver can pair its pending item with the confirmed one.
					map.put("msgId", message.getMsgId());
					InstantBroadcastUtil.sendBroadcast2(
							"com.sytetec.music.instant.br.sendmessagedone"
									+ newmsg.getReceiver(), map);
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
