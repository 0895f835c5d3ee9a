/*
 * On the open-chat-message push broadcast, looks up the message named by the "msgId" extra through
 * InstantMessageManager and deletes it if found; an unknown message changes nothing, and any
 * exception from the lookup or the delete is only printed.
 */
package com.sytetec.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.music.model.MMessage;

public class InstantChatReceiverUtil extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.sytetec.music.instant.br.wspush.openchatmessage".equals(intent.getAction())) {
			final String msgId = intent.getStringExtra("msgId");
			intent.getStringExtra("opposite");
			try {
				MMessage mMessage = InstantMessageManager.getInstance().getMessage(msgId);
				if (mMessage != null) {
					InstantMessageManager.getInstance().deleteMessage(mMessage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
