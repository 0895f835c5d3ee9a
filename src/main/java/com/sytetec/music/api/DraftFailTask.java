/*
 * Runnable that carries a failed draft to its listener, so CoverUploadCallback can post the
 * onDraftFailed call onto UploadManager2's main-looper handler instead of calling it on the
 * upload's thread.
 */
package com.sytetec.music.api;

import com.sytetec.music.model.TopicDraft;

class DraftFailTask implements Runnable {

	final CoverUploadCallback owner;
	private final UploadManager2.UploadListener listener;
	private final TopicDraft draft;

	DraftFailTask(CoverUploadCallback owner, UploadManager2.UploadListener listener, TopicDraft draft) {
		this.owner = owner;
		this.listener = listener;
		this.draft = draft;
	}

	@Override
	public void run() {
		this.listener.onDraftFailed(this.draft);
	}

}
