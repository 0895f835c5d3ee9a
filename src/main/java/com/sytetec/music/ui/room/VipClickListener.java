/*
 * Neutral-button handler of the start-talk dialog: opens the Vip screen and passes the fragment's
 * promoterId, read at click time, as the promotorId extra.
 */
package com.sytetec.music.ui.room;

import android.content.DialogInterface;
import android.content.Intent;

import com.sytetec.music.api.UriRouter;
import com.sytetec.music.ui.Vip;

class VipClickListener implements android.content.DialogInterface.OnClickListener {

	final ConversationListFragment fragment;
	
	VipClickListener(ConversationListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(fragment.getActivity(), Vip.class);
		intent.putExtra("promotorId", fragment.promoterId);
		UriRouter.getInstance().startActivity(fragment.getActivity(), intent);
	}
}
