/*
 * Task that tells Topic's pull view that loading more has finished.
 */
package com.sytetec.music.ui;

class TopicLoadMoreCompleteTask implements Runnable {

	final Topic topic;

	TopicLoadMoreCompleteTask(Topic topic) {
		this.topic = topic;
	}

	@Override
	public void run() {
		this.topic.pullView.onLoadMoreComplete();
	}

}
