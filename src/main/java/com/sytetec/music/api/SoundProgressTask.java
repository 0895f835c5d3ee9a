/*
 * Runnable that SoundUploadCallback posts to UploadManager2's main-looper handler, so the draft's
 * listener receives each progress update, bytes sent out of the total, on the main thread.
 */
package com.sytetec.music.api;

import com.sytetec.music.model.TopicDraft;

class SoundProgressTask implements Runnable {

	final SoundUploadCallback owner;
	private final UploadManager2.UploadListener listener;
	private final TopicDraft draft;
	private final long offset;
	private final long total;

	SoundProgressTask(SoundUploadCallback owner, UploadManager2.UploadListener listener, TopicDraft draft, long offset, long total) {
		this.owner = owner;
		this.listener = listener;
		this.draft = draft;
		this.offset = offset;
		this.total = total;
	}

	@Override
	public void run() {
		listener.onProgress(draft, offset, total);
	}

}
