/*
 * Handles the single item of the delete-chat dialog by removing the conversation bound at
 * construction through InstantMessageManager and logging the outcome.
 */
package com.sytetec.music.ui.room;

import android.content.DialogInterface;

import com.sytetec.music.common.Logger;
import com.sytetec.music.instant.callback.InstantBroadcastUtil;
import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.music.model.MConversation;

class DeleteChatClickListener implements DialogInterface.OnClickListener {
	private final MConversation conversation;
	final ConversationListFragment fragment; 

	DeleteChatClickListener(ConversationListFragment fragment, MConversation conversation) {
		this.fragment = fragment;
		this.conversation = conversation;
	}
	
	/**
	 * which is not read, since the dialog that installs this listener offers only one item, so any
	 * click means delete.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Removal goes through deleteConversation. The conversationchange broadcast is sent only
		// when it returns true, so receivers learn the list changed.
		if(InstantMessageManager.getInstance().deleteConversation(conversation)){
			Logger.logError("FragmentMessage", "---------------->>>>delete chat record success!!!!!!!!!");
			InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.conversationchange", null);
		}else {
			Logger.logError("FragmentMessage", "---------------->>>>delete chat record success!!!!!!!!!");
		}
	}
}
