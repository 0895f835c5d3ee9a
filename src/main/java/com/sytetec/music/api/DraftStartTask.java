/*
 * Runnable that UploadManager2.processNextDraft posts to its main-looper handler, so the draft's
 * listener receives onDraftStart on the main thread.
 */
package com.sytetec.music.api;

import com.sytetec.music.model.TopicDraft;

class DraftStartTask implements Runnable {

	final UploadManager2 manager;
	private final UploadManager2.UploadListener listener;
	private final TopicDraft draft;

	DraftStartTask(UploadManager2 manager, UploadManager2.UploadListener listener, TopicDraft draft) {
		this.manager = manager;
		this.listener = listener;
		this.draft = draft;
	}

	@Override
	public void run() {
		listener.onDraftStart(draft);
	}

}
