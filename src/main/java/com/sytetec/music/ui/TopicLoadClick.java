package com.sytetec.music.ui;

import android.content.DialogInterface;

/**
 * Dialog button that loads the topic again.
 */
class TopicLoadClick implements DialogInterface.OnClickListener {

	final Topic topic;

	TopicLoadClick(Topic topic) {
		this.topic = topic;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.topic.loadTopic();
	}

}
