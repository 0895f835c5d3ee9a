/*
 * Positive-button handler of the start-talk dialog: sets the gift popup's owner to the bound
 * params, which hold the promoter id, and then shows the popup anchored at the fragment's list
 * view.
 */
package com.sytetec.music.ui.room;

import android.content.DialogInterface;

import org.json.JSONObject;

class GiftClickListener implements android.content.DialogInterface.OnClickListener {

	private final JSONObject params;
	final ConversationListFragment fragment;
	
	GiftClickListener(ConversationListFragment fragment, JSONObject params) {
		this.fragment = fragment;
		this.params = params;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.chatPresenter.setOwner(params);
		fragment.chatPresenter.showAt(fragment.listView);
	}
}
