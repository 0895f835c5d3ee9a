/*
 * Handles the cover-image upload of one queued draft for UploadManager2. When the upload yields a
 * key, it stores it as cover_name, saves the draft and asks the manager to publish once the topic
 * also has sound_name. On error it posts a failure to the draft's listener on the main-thread
 * handler and aborts the draft.
 */
package com.sytetec.music.api;

import com.qiniu.rs.UploadTaskExecutor;
import com.sytetec.music.App;
import com.sytetec.music.callback.UploadListener;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.model.TopicDraft;

import org.json.JSONObject;

class CoverUploadCallback implements UploadListener {

	final UploadManager2 manager;
	private final TopicDraft draft;
	private final JSONObject topic;

	CoverUploadCallback(UploadManager2 manager, TopicDraft draft, JSONObject topic) {
		this.manager = manager;
		this.draft = draft;
		this.topic = topic;
	}

	/**
	 * Empty: the cover upload's executor is never put in the manager's uploadExecutors map.
	 */
	@Override
	public void onComplete(UploadTaskExecutor upLoadTaskExecutor, String url) {
	}

	@Override
	public void onError(int code, String message) {
		UploadManager2.UploadListener listener = manager.listeners.get(draft.getId());
		if (listener != null) {
			manager.handler.post(new DraftFailTask(this, listener, draft));
		}
		manager.abortDraft(App.getApp(), draft);
	}

	@Override
	public void onKey(String key) {
		try {
			draft.getTopic().put("cover_name", key);
			InstantDatabase.getInstance().updateTopicDraft(draft);
			// Whichever of the cover and sound callbacks finishes second triggers publishing, and
			// publishDraft ignores a draft that is no longer current.
			if (topic.has("sound_name")) {
				manager.publishDraft(draft);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Marks the manager idle so that a later addDraft can start processing again.
			manager.state = -1;
		}
	}

	@Override
	public void onProgress(long offset, long total) {

	}

}
