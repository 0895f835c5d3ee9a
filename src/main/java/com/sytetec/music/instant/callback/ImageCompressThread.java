/*
 * Rebuilds and re-uploads an image message whose earlier upload did not finish. run reads the
 * image's current url as a local path and gets its EXIF rotation. It scales, compresses and
 * rotates the bitmap, then writes the result into the cache temp directory. The image record is
 * pointed at that copy and handed to InstantMessageManager.uploadImage, whose listener reports
 * progress and sends the message. Any Throwable drops the message through
 * MessageCache.deleteMessage and sends the send-error and conversation-change broadcasts.
 */
package com.sytetec.music.instant.callback;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.sytetec.music.api.CacheManager;
import com.sytetec.music.common.Logger;
import com.sytetec.music.model.MImage;
import com.sytetec.music.model.MMessage;
import com.sytetec.utils.image.ImageUtil;

import java.io.File;
import java.util.HashMap;

class ImageCompressThread extends Thread {

	final InstantMessageManager manager;
	private final MImage image;
	private final MMessage message;

	ImageCompressThread(InstantMessageManager manager, MImage image,
			MMessage message) {
		super();
		this.manager = manager;
		this.image = image;
		this.message = message;
	}

	@Override
	public void run() {
		super.run();
		String text = image.getUrl();
		if (text.startsWith("http://img.cdn.example//")) {
			// The result is discarded; the path is used unchanged
			text.replace("http://img.cdn.example//", "");
		}
		Logger.logError(
				InstantMessageManager.TAG,
				"#########################################:text:" + text);

		Uri uri = null;
		// An empty path ends the thread with no upload and no broadcast, and the message stays in
		// MessageCache.
		if (!TextUtils.isEmpty(text)) {
			try {
				String imgRealPath = text;
				int rotation = InstantMessageManager
						.getExifRotation(imgRealPath);
				Bitmap scBitmap = ImageUtil.compressImage(ImageUtil
						.getBitmapFromFileScale(imgRealPath));
				Bitmap targetBitmap = InstantMessageManager.rotateBitmap(
						rotation, scBitmap);
				uri = ImageUtil
						.saveImageBitmap(
								targetBitmap,
								new File(CacheManager.getInstance().getTempDir()));
				Logger.logError(
						InstantMessageManager.TAG,
						"#########################################: uri.getPath() text:"
								+ uri.getPath());
				File file = new File(uri.getPath());
				if (!file.exists()) {
					MessageCache.getInstance().deleteMessage(message);
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("msgId", message.getMsgId() + "");
					data.put("message", message);
					InstantBroadcastUtil.sendBroadcast2(
							"com.sytetec.music.instant.br.sendmessageerror"
									+ message.getContact().getUserId(),
							data);
					InstantBroadcastUtil.sendBroadcast2(
							"com.sytetec.music.instant.br.conversationchange", null);
				}
				// uploadImage finds the file to send through getUrl, which is why the url is
				// repointed at the new file. total becomes the compressed file's size, and the
				// listener's onKey later copies it into offset.
				long size = file.length();
				image.setThumbnail(uri.getPath());
				image.setUrl(uri.getPath());
				image.setTotal(size);
				Logger.logError(
						InstantMessageManager.TAG,
						"#########################################:go to uploadImageFile ");
				manager.uploadImage(message, 1);// 进行七牛上传工作
			} catch (Throwable e) {
				e.printStackTrace();
				MessageCache.getInstance().deleteMessage(message);
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("msgId", message.getMsgId() + "");
				data.put("message", message);
				if (message.getContact() != null)
					InstantBroadcastUtil.sendBroadcast2(
							"com.sytetec.music.instant.br.sendmessageerror"
									+ message.getContact().getUserId(),
							data);
				InstantBroadcastUtil.sendBroadcast2(
						"com.sytetec.music.instant.br.conversationchange", null);
			}
		}
	}
}
