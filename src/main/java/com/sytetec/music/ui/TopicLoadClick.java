package com.sytetec.music.ui;

import android.content.DialogInterface;

/**
 * OK button of the first-share prompt: opens the share popup.
 */
class TopicLoadClick implements DialogInterface.OnClickListener {

	final Topic topic;

	TopicLoadClick(Topic topic) {
		this.topic = topic;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.topic.sharePopup.showWithAnimation(this.topic.rootLayout);
	}

}
