/*
 * Queues topic drafts and uploads each draft's cover image and sound file before publishing it,
 * one draft at a time. addDraft enqueues a draft; when the manager is idle, processNextDraft takes
 * the head as currentDraft, starts the missing uploads and marks the manager busy.
 * CoverUploadCallback and SoundUploadCallback store the returned keys and call publishDraft once
 * both cover_name and sound_name exist. publishDraft hands the draft to DraftUploadThread and
 * moves on to the next one, while an error aborts the draft. Listener calls are posted to a
 * main-looper Handler, and listeners and executors are kept per draft id.
 */
package com.sytetec.music.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qiniu.rs.UploadTaskExecutor;
import com.sytetec.music.App;
import com.sytetec.music.R;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.model.TopicDraft;
import com.sytetec.music.ui.Topic;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传Manager
 * 
 * 
 */
public class UploadManager2 {
	static UploadManager2 instance;
	Handler handler;
	TopicDraft currentDraft;
	Queue<TopicDraft> pendingDrafts;
	Map<Integer, UploadListener> listeners;
	Map<Integer, UploadTaskExecutor> uploadExecutors;
	/**
	 * 1 means a draft's uploads are running and -1 means idle. processNextDraft starts work only
	 * when the state is not 1.
	 */
	int state = -1;
	int notificationColor = 0xFFFDE8E7;

	public static interface UploadListener {
		void onDraftStart(TopicDraft draft);

		void onProgress(TopicDraft draft, long offset, long total);

		void onDraftFailed(TopicDraft draft);

		void onDraftDone(TopicDraft draft);

		void onDraftCanceled(TopicDraft draft);
	}

	private UploadManager2() {
		handler = new Handler(Looper.getMainLooper());
		pendingDrafts = new LinkedBlockingQueue<TopicDraft>();
		listeners = new HashMap<Integer, UploadListener>();
		uploadExecutors = new HashMap<Integer, UploadTaskExecutor>();
	}

	public static UploadManager2 getInstance() {
		if (instance == null) {
			instance = new UploadManager2();
		}
		return instance;
	}

	/**
	 * Shows a notification keyed by the topic's id and titled with its title. Tapping it opens
	 * Topic with the topic wrapped in a one-element JSON array in the topics extra. A missing id
	 * or title is caught, and then no notification is shown.
	 */
	void showPublishNotification(Context appContext, JSONObject topic) {
		try {
			String message;
			Notification publishNotification;
			publishNotification = new Notification();
			int id = topic.getInt("id");
			String title = "说说:《" + topic.getString("title") + "》";
			message = "发布成功";
			JSONArray topics = new JSONArray();
			topics.put(topic);
			Intent fileIntent = new Intent(appContext, Topic.class);
			fileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			fileIntent.putExtra("topics", topics.toString());
			PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, fileIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			publishNotification.setLatestEventInfo(appContext, title, message, pendingIntent);
			publishNotification.icon = R.drawable.logo;
			publishNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
			NotificationManager notificationManager = (NotificationManager) appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(id, publishNotification);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Synchronized with addDraft and publishDraft, so no second draft is taken while one is busy.
	 * A draft with no cover gets cover_name "" at once in uploadCover and is then published by the
	 * sound callback. A resumed draft that already has both keys is published right here.
	 */
	private synchronized void processNextDraft() {
		if (!pendingDrafts.isEmpty() && state != 1) {
			state = 1;
			TopicDraft draft = pendingDrafts.poll();
			UploadListener listener = listeners.get(draft.getId());
			if (listener != null) {
				handler.post(new DraftStartTask(this, listener, draft));
			}
			currentDraft = draft;
			if (!draft.getTopic().has("cover_name")) {
				uploadCover(draft);
			}
			if (!draft.getTopic().has("sound_name")) {
				uploadSound(draft);
			}
			if (draft.getTopic().has("cover_name") && draft.getTopic().has("sound_name")) {
				publishDraft(draft);
			}
		}
	}

	/**
	 * Ignores a draft that is no longer current, so a late callback from an aborted draft does not
	 * publish it. It goes idle before starting the upload thread, so processNextDraft can take the
	 * next queued draft right away.
	 */
	final synchronized void publishDraft(TopicDraft draft) {
		if (draft.equals(currentDraft)) {
			state = -1;
			new DraftUploadThread(this, draft).start();
			if (!pendingDrafts.isEmpty()) {
				processNextDraft();
			}
		}
	}

	/**
	 * Removes the draft; removing the current draft also goes idle and starts the next one.
	 */
	void abortDraft(Context appContext, TopicDraft draft) {
		if (draft.equals(currentDraft)) {
			state = -1;
		}
		// removeDraft also cancels the upload and drops the listener, so a failure task already
		// posted still runs, but later callbacks find no listener.
		removeDraft(draft);
	}

	/**
	 * Records the file size as sound_total when the file exists, then starts the upload, reusing
	 * any earlier sound_filename as the key, and saves the key returned. A missing audio field is
	 * caught and sets the manager idle.
	 */
	public void uploadSound(TopicDraft draft) {
		try {
			JSONObject topic = draft.getTopic();
			String sound = topic.getString("audio");
			String key = topic.has("sound_filename") ? topic.getString("sound_filename") : null;
			File soundFile = new File(sound);
			if (soundFile.exists()) {
				draft.getTopic().put("sound_total", soundFile.length());
				InstantDatabase.getInstance().updateTopicDraft(draft);
			}
			key = UploadManager.getInstance(App.getApp()).uploadSoundWithKey(key, Uri.fromFile(soundFile),
					new SoundUploadCallback(this, draft, topic, sound));
			topic.put("sound_filename", key);
			InstantDatabase.getInstance().updateTopicDraft(draft);
		} catch (JSONException e) {
			e.printStackTrace();
			state = -1;
		}
	}

	/**
	 * A missing or empty cover path stores cover_name "" without uploading, so the draft counts as
	 * having its cover. Otherwise the image is uploaded, reusing any earlier cover_filename as the
	 * key.
	 */
	public void uploadCover(TopicDraft draft) {
		try {
			JSONObject topic = draft.getTopic();
			if (!topic.has("cover")) {
				draft.getTopic().put("cover_name", "");
			} else {
				String imagePath = topic.getString("cover");
				if (TextUtils.isEmpty(imagePath)) {
					draft.getTopic().put("cover_name", "");
				} else {
					String key = topic.has("cover_filename") ? topic.getString("cover_filename") : null;
					Uri res = Uri.parse(imagePath);
					key = UploadManager.getInstance(App.getApp()).uploadImageWithKey(3, res, key,
							new CoverUploadCallback(this, draft, topic));
					topic.put("cover_filename", key);
					InstantDatabase.getInstance().updateTopicDraft(draft);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			state = -1;
		}
	}

	/**
	 * The listener is registered even when the draft is already queued or current, so adding it
	 * again only replaces the listener. The draft enters the queue once, and processing starts
	 * only when the manager is idle.
	 */
	public synchronized void addDraft(TopicDraft draft, UploadListener listener) {
		listeners.put(draft.getId(), listener);
		if (!isQueued(draft)) {
			pendingDrafts.add(draft);
		} else {
			return;
		}
		if (state != 1) {
			processNextDraft();
		}
	}

	public synchronized void setListener(TopicDraft draft, UploadListener listener) {
		listeners.put(draft.getId(), listener);
	}

	/**
	 * Depends on TopicDraft.equals, which also decides the currentDraft checks in the upload
	 * callbacks.
	 */
	public boolean isQueued(TopicDraft draft) {
		return pendingDrafts.contains(draft) || draft.equals(currentDraft);
	}

	/**
	 * For a pending draft this only takes it off the queue after cancelling its upload and
	 * dropping its listener.
	 */
	public void removeDraft(TopicDraft draft) {
		cancelUpload(draft);
		if (draft.equals(currentDraft)) {
			currentDraft = null;
			state = -1;
			processNextDraft();
		} else {
			pendingDrafts.remove(draft);
		}
	}

	public void cancelUpload(TopicDraft draft) {
		int id = draft.getId();
		if (uploadExecutors.containsKey(id)) {
			Log.v("uploadTaskExecutorss", "cancel");
			uploadExecutors.get(id).cancel();
			uploadExecutors.remove(id);
		}
		if (listeners.containsKey(id)) {
			listeners.remove(id);
		}
	}

}
