/*
 * Dialog button handler that tracks the TouchChatVipBuy event and opens the Vip screen from Topic,
 * with the captured promotorId as an extra.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;

class TopicVipClick implements DialogInterface.OnClickListener {

	final Topic topic;
	private final String promotorId;

	TopicVipClick(Topic topic, String promotorId) {
		this.topic = topic;
		this.promotorId = promotorId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EventTracker.getInstance().trackEventInApp("TouchChatVipBuy");
		Intent intent = new Intent(this.topic, Vip.class);
		// Unlike in AlbumVipClick, the id is put here even when it is null or empty.
		intent.putExtra("promotorId", this.promotorId);
		UriRouter.getInstance().startActivity(this.topic, intent);
	}

}
