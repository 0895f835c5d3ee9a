/*
 * Turns upload callbacks for one image message into database updates and progress broadcasts, each
 * on the upload-progress action suffixed with the receiver id. onProgress persists the uploaded
 * offset, and onComplete persists it again and reports 0 percent. onKey reports 100 percent,
 * replaces the local path with the hosted key, sets offset equal to total and then sends the
 * message with the stored flag. onError stores status 3 and drops the message from the in-flight
 * cache.
 */
package com.sytetec.music.instant.callback;

import com.qiniu.rs.UploadTaskExecutor;
import com.sytetec.music.callback.UploadListener;
import com.sytetec.music.common.Logger;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.model.MMessage;

import java.util.HashMap;

class ImageUploadListener implements UploadListener {
	private final MMessage message;
	private final int type;
	final InstantMessageManager manager;

	ImageUploadListener(InstantMessageManager manager, MMessage message,
			int type) {
		this.manager = manager;
		this.message = message;
		this.type = type;
	}

	@Override
	public void onError(int id, String error) {
		Logger.logDebug(InstantMessageManager.TAG,
				"uploadImageFile onError:code->" + id + ",msg->" + message);
		message.setStatus(3);
		InstantDatabase.getInstance().saveMessage(
				message);
		MessageCache.getInstance().deleteMessage(message);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("msgId", message.getMsgId() + "");
		InstantBroadcastUtil.sendBroadcast2(
				"com.sytetec.music.instant.br.uploadimagemessageprogress"
						+ message.getReceiver(), data);
		InstantBroadcastUtil.sendBroadcast2(
				"com.sytetec.music.instant.br.conversationchange", null);
	}

	@Override
	public void onProgress(long current, long total) {
		Logger.logDebug(InstantMessageManager.TAG,
				"uploadImageFile onPogress:current->" + current + ",total->"
						+ total);
		// The multiply is done in long before the int cast, so current*100 cannot overflow. For
		// example, 512 of 2048 bytes gives 51200 / 2048 = 25 percent, rounded down.
		int percent = (int) ((current) * 100 / total);
		message.getImage().setOffset(current);
		// dispatchMessage later compares this persisted offset with total to decide whether a
		// resend must upload again.
		InstantDatabase.getInstance().updateImageOffset(message.getImage());
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("msgId", message.getMsgId() + "");
		data.put("percent", percent);
		InstantBroadcastUtil.sendBroadcast2(
				"com.sytetec.music.instant.br.uploadimagemessageprogress"
						+ message.getReceiver(),
				data);
	}

	@Override
	public void onComplete(UploadTaskExecutor arg0, String key) {
		Logger.logDebug(InstantMessageManager.TAG,
				"uploadImageFile onStart!!!!!!!!!!!!!!!!!!!!");
		InstantDatabase.getInstance().updateImageOffset(message.getImage());
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("msgId", message.getMsgId() + "");
		data.put("percent", 0);
		InstantBroadcastUtil.sendBroadcast2(
				"com.sytetec.music.instant.br.uploadimagemessageprogress"
						+ message.getReceiver(),
				data);
	}

	@Override
	public void onKey(String key) {
		Logger.logDebug(InstantMessageManager.TAG,
				"uploadImageFile onFinish!!!!!!!!!!!!!!!!!!!!");
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("msgId", message.getMsgId() + "");
		data.put("percent", 100);
		InstantBroadcastUtil.sendBroadcast2(
				"com.sytetec.music.instant.br.uploadimagemessageprogress"
						+ message.getReceiver(),
				data);

		message.getImage().setUrl("http://img.cdn.example/" + key);
		message.getImage().setThumbnail("http://img.cdn.example/" + key);
		// An offset equal to a positive total is what dispatchMessage treats as fully uploaded, so
		// a later resend skips the upload.
		message.getImage().setOffset(message.getImage().getTotal());
		InstantDatabase.getInstance().saveImageInfo(message.getImage());

		// Sending comes last, after the image record already holds the hosted address and has been
		// saved.
		RainbowManager.getInstance().sendMessage(message, type);

	}
}
