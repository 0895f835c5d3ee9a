/*
 * Follows the sound-file upload of one queued draft for UploadManager2. Each progress report is
 * saved as sound_offset in the draft and forwarded to the listener on the main thread. A finished
 * upload stores its key as sound_name, publishes the draft once cover_name also exists and deletes
 * the local audio file. An error posts a dismiss task to the listener and aborts the draft.
 */
package com.sytetec.music.api;

import com.qiniu.rs.UploadTaskExecutor;
import com.sytetec.music.App;
import com.sytetec.music.callback.UploadListener;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.model.TopicDraft;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class SoundUploadCallback implements UploadListener {

	final UploadManager2 manager;
	private final TopicDraft draft;
	private final JSONObject topic;
	private final String sound;

	SoundUploadCallback(UploadManager2 manager, TopicDraft draft, JSONObject topic, String sound) {
		this.manager = manager;
		this.draft = draft;
		this.topic = topic;
		this.sound = sound;
	}

	/**
	 * Keeps the executor in uploadExecutors only while this draft is still current, so
	 * cancelUpload can stop it later. The executor of a draft that was removed or replaced is
	 * cancelled at once.
	 */
	@Override
	public void onComplete(UploadTaskExecutor upLoadTaskExecutor, String url) {
		if (draft.equals(manager.currentDraft)) {
			manager.uploadExecutors.put(manager.currentDraft.getId(), upLoadTaskExecutor);
		} else {
			upLoadTaskExecutor.cancel();
		}
	}

	@Override
	public void onError(int code, String message) {
		UploadManager2.UploadListener listener = manager.listeners.get(draft.getId());
		if (listener != null) {
			manager.handler.post(new DraftDismissRunnable(this, listener, draft));
		}
		manager.abortDraft(App.getApp(), draft);
	}

	/**
	 * The local audio file is deleted only after sound_name is saved. A JSONException from put
	 * skips the deletion and sets the manager idle.
	 */
	@Override
	public void onKey(String key) {
		try {
			draft.getTopic().put("sound_name", key);
			InstantDatabase.getInstance().updateTopicDraft(draft);
			if(topic.has("cover_name")){
				manager.publishDraft(draft);
			}
			File soundFile = new File(sound);
			if (soundFile.exists()) {
				soundFile.delete();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			manager.state = -1;
		}
	}

	@Override
	public void onProgress(long offset, long total) {
		UploadManager2.UploadListener listener = manager.listeners.get(draft.getId());
		if (listener != null) {
			manager.handler.post(new SoundProgressTask(this, listener, draft, offset, total));
		}
		try {
			// sound_offset, stored next to the sound_total set in uploadSound, records how far the
			// upload has gone. The database is written on every progress report.
			draft.getTopic().put("sound_offset", offset);
			InstantDatabase.getInstance().updateTopicDraft(draft);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
