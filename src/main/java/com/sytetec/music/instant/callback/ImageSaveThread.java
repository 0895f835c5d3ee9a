/*
 * Prepares a newly built image message for upload off the calling thread. run reads the EXIF
 * rotation of the picked file, loads a scaled bitmap, rotates it upright and writes it into the
 * cache temp directory. It then repoints the image record at that copy and calls
 * InstantMessageManager.uploadImage with the flag given by buildMessage. Unlike
 * ImageCompressThread it skips ImageUtil.compressImage. Any Throwable drops the message and sends
 * the error and conversation-change broadcasts.
 */
package com.sytetec.music.instant.callback;

import android.graphics.Bitmap;
import android.net.Uri;

import com.sytetec.music.api.CacheManager;
import com.sytetec.music.model.MImage;
import com.sytetec.music.model.MMessage;
import com.sytetec.utils.image.ImageUtil;

import java.io.File;
import java.util.HashMap;

class ImageSaveThread extends Thread {

	private final MMessage message;
	private final MImage image;
	private final String path;
	final InstantMessageManager manager;
	/**
	 * Send flag from buildMessage. It passes through uploadImage to the listener, which hands it
	 * to RainbowManager.sendMessage once the upload returns a key.
	 */
	private final int type;

	ImageSaveThread(InstantMessageManager manager, String path,
			MMessage message, MImage image, int flag) {
		super();
		this.manager = manager;
		this.path = path;
		this.message = message;
		this.image = image;
		this.type = flag;
	}

	@Override
	public void run() {
		super.run();
		try {
			Uri uri = null;
			String imgRealPath = path;
			int rotation = InstantMessageManager
					.getExifRotation(imgRealPath);
			Bitmap imgBitmap = ImageUtil
					.getBitmapFromFileScale(imgRealPath);
			Bitmap targetBitmap = InstantMessageManager.rotateBitmap(
					rotation, imgBitmap);
			uri = ImageUtil.saveImageBitmap(
					targetBitmap,
					new File(CacheManager.getInstance().getTempDir()));
			File file = new File(uri.getPath());
			if (!file.exists()) {
				MessageCache.getInstance().deleteMessage(message);
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("msgId", message.getMsgId() + "");
				data.put("message", message);
				InstantBroadcastUtil.sendBroadcast2(
						"com.sytetec.music.instant.br.sendmessageerror"
								+ message.getContact().getUserId(), data);
				InstantBroadcastUtil.sendBroadcast2(
						"com.sytetec.music.instant.br.conversationchange", null);
			}
			// total becomes the size of the rewritten copy, not the size of the picked file that
			// buildMessage measured.
			long size = file.length();
			image.setThumbnail(uri.getPath());
			image.setUrl(uri.getPath());
			image.setTotal(size);
			manager.uploadImage(message, type);// 进行七牛上传工作
		} catch (Throwable e) {
			e.printStackTrace();
			MessageCache.getInstance().deleteMessage(message);
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("msgId", message.getMsgId() + "");
			data.put("message", message);
			InstantBroadcastUtil.sendBroadcast2(
					"com.sytetec.music.instant.br.sendmessageerror"
							+ message.getContact().getUserId(), data);
			InstantBroadcastUtil.sendBroadcast2(
					"com.sytetec.music.instant.br.conversationchange", null);
		}
	}
}
