/*
 * Task that tells Topic's pull view that its refresh has finished.
 */
package com.sytetec.music.ui;

class TopicRefreshCompleteTask implements Runnable {

	final Topic topic;

	TopicRefreshCompleteTask(Topic topic) {
		this.topic = topic;
	}

	@Override
	public void run() {
		this.topic.pullView.onRefreshComplete();
	}

}
