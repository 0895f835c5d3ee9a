/*
 * Coordinates the sending of chat messages and wraps the instant-message database and
 * RainbowManager. buildMessage creates a new outgoing message, registers it in MessageCache and
 * stores it. Text goes straight to RainbowManager, a type-2 image goes through ImageSaveThread,
 * and a type-3 image is uploaded at once. Every upload runs through uploadImage and
 * ImageUploadListener, which sends the message once a key comes back. dispatchMessage resends an
 * existing message and rebuilds an unfinished image through ImageCompressThread. Most other
 * methods pass straight through to InstantDatabase or RainbowManager.
 */
package com.sytetec.music.instant.callback;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.sytetec.music.App;
import com.sytetec.music.api.ConfigManager;
import com.sytetec.music.api.UploadManager;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.common.Logger;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.instant.push.MessageSyncManager;
import com.sytetec.music.instant.push.PushManager;
import com.sytetec.music.model.MComment;
import com.sytetec.music.model.MContact;
import com.sytetec.music.model.MConversation;
import com.sytetec.music.model.MImage;
import com.sytetec.music.model.MMessage;
import com.sytetec.music.model.MNotice;
import com.sytetec.music.model.MSysmsg;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InstantMessageManager {

	/**
	 * The image threads and the upload listener in this package also use this as their log tag.
	 */
	final static String TAG = InstantMessageManager.class
			.getSimpleName();
	static InstantMessageManager instance;

	/**
	 * An angle of 0 returns the same bitmap untouched. Any other angle builds a new filtered
	 * bitmap, so a 90-degree turn of a 400x300 bitmap gives 300x400.
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		if (angle != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	/**
	 * The instance is created on the first call, and later calls return the same object.
	 */
	public static InstantMessageManager getInstance() {
		if (instance == null) {
			instance = new InstantMessageManager();
		}
		return instance;
	}

	/**
	 * Set from outside through setEnabled and read only by isReady.
	 */
	private boolean enabled;

	private InstantMessageManager() {
	}

	/**
	 * type selects the branch: 0 comes from createTextMessage and stores content as text, 2 comes
	 * from createImageMessage, and 3 is an image with a fixed size. flag is passed to
	 * RainbowManager.sendMessage, either directly or through the upload.
	 */
	private MMessage buildMessage(String receiver, int flag, int type,
			String content) {
		try {
			MMessage message = new MMessage();
			message.setMsgId("-" + UUID.randomUUID());
			message.setType(type);
			// Time is kept in seconds, shifted by the stored server offset. At 5,000,000 ms with
			// an offset of 30 this gives 5000 - 30 = 4970.
			message.setCreatedTs((System.currentTimeMillis() / 1000)
					- ConfigManager.getInstance().getLong(
							"server_time_offset"));
			message.setSender(UserManager.getInstance().getUserInfo()
					.getString("id"));
			message.setReceiver(receiver);
			message.setUnread("false");
			message.setStatus(2);
			message.setIsSend(1);
			message.setDigest(content);
			message.setContact(getContact(receiver));

			// The message enters MessageCache before any branch runs. This lets each failure path
			// below use deleteMessage to update its database status and drop it from the cache.
			MessageCache.getInstance().putMessage(message);

			if (type == 0) {
				message.setContent(content);
				// Text is sent only after the database save succeeds; a failed save returns null.
				if (InstantDatabase.getInstance().saveMessage(message)) {
					InstantDatabase.getInstance().updateConversation(message);
					RainbowManager.getInstance().sendMessage(message, flag);
					return message;
				}
			} else if (type == 2) {
				File file = new File(content);
				// A missing picked file is reported as a send error for the contact, and the
				// method returns null.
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
					return null;
				}
				long size = file.length();

				MImage image = new MImage();
				image.setMsgId(message.getMsgId());
				image.setTime((System.currentTimeMillis() / 1000)
						- ConfigManager.getInstance().getLong(
								"server_time_offset"));
				image.setThumbnail(content);
				image.setUrl(content);
				image.setType(2);
				image.setTotal(size);
				// Dimensions stay 0 here, while the type-3 branch uses a fixed 240 by 240.
				image.setHeight(0);
				image.setWidth(0);

				message.setImage(image);
				message.setDigest("[图片]");
				if (InstantDatabase.getInstance().saveMessage(message)) {
					// The conversation is refreshed from the receiver's latest stored message
					// rather than from this object.
					InstantDatabase.getInstance().updateConversation(
							InstantDatabase.getInstance().getLastMessage(
									receiver));
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("message", message);
					InstantBroadcastUtil.sendBroadcast2(
							"com.sytetec.music.instant.br.sendmessagewaiting"
									+ message.getContact().getUserId(),
							data);
					Logger.logError(TAG,
							"------------->>>>>>>>>INSTANT_ACTION_SEND_MESSAGE_WAITINT");
					// Rotation, rewriting and upload run on ImageSaveThread, off the caller's
					// thread.
					new ImageSaveThread(this, content, message, image, flag)
							.start();
				}
			} else if (type == 3) {
				File file = new File(content);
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
					return null;
				}
				long size = file.length();

				MImage image = new MImage();
				image.setMsgId(message.getMsgId());
				image.setTime((System.currentTimeMillis() / 1000)
						- ConfigManager.getInstance().getLong(
								"server_time_offset"));
				image.setThumbnail(content);
				image.setUrl(content);
				image.setType(3);
				image.setTotal(size);
				image.setHeight(240);
				image.setWidth(240);

				message.setImage(image);
				message.setDigest("[礼物]");
				if (InstantDatabase.getInstance().saveMessage(message)) {
					InstantDatabase.getInstance().updateConversation(
							InstantDatabase.getInstance().getLastMessage(
									receiver));
					// The type-3 file is uploaded as picked, without the rotate-and-rewrite step.
					uploadImage(message, flag);
					return message;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Does nothing, with no callback or broadcast, when the message has no image or its url is not
	 * an existing local file. Otherwise the file is uploaded, and ImageUploadListener carries the
	 * flag through to the final send.
	 */
	final void uploadImage(MMessage message, int flag) {
		if (message.getImage() != null) {
			File file = new File(message.getImage().getUrl());
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				Logger.logDebug(InstantMessageManager.TAG,
						"uploadImageFile begin!!!!!!!!!!!!!!!!!!!!");
				UploadManager.getInstance(App.getApp()).uploadImage(5, uri,
						new ImageUploadListener(this, message, flag));
			}
		}
	}

	/**
	 * Resends an existing message, always with send flag 1. For flag 2 the image counts as
	 * uploaded only when offset equals a positive total, such as 2048 of 2048. With 1024 of 2048,
	 * or a total of 0, the method starts ImageCompressThread and returns null. An unknown flag
	 * also returns null.
	 */
	private MMessage dispatchMessage(MMessage message, int flag) {
		MessageCache.getInstance().putMessage(message);
		message.setStatus(2);

		if (flag == 0) {
			RainbowManager.getInstance().sendMessage(message, 1);
			return message;
		} else if (flag == 2) {
			MImage image = message.getImage();
			if (image.getOffset() == image.getTotal() && image.getTotal() > 0) {
				RainbowManager.getInstance().sendMessage(message, 1);
				return message;
			} else {
				new ImageCompressThread(this, image, message).start();
			}
		} else if (flag == 3) {
			RainbowManager.getInstance().sendMessage(message, 1);
			return message;
		}
		return null;
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other orientation, a missing
	 * tag, or an IOException while reading gives 0.
	 */
	public static int getExifRotation(String imgPath) {
		try {
			ExifInterface exifInterface = new ExifInterface(imgPath);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return 0;
	}

	public boolean cleanConversation(String userId) {
		return InstantDatabase.getInstance().cleanConversation(userId);
	}

	public void markNoticesRead() {
		InstantDatabase.getInstance().markNoticesRead();
	}

	public void markCommentsRead() {
		InstantDatabase.getInstance().markCommentsRead();
	}

	public void markSysMsgRead() {
		InstantDatabase.getInstance().markSysMsgRead();
	}

	public boolean deleteConversation(MConversation conversation) {
		return InstantDatabase.getInstance().deleteConversation(conversation);
	}

	public MMessage createImageMessage(String receiver, int flag, String path) {
		return buildMessage(receiver, flag, 2, path);
	}

	public MMessage createTextMessage(String receiver, int flag, String text) {
		return buildMessage(receiver, flag, 0, text);
	}

	public void markSenderRead(String userId) {
		InstantDatabase.getInstance().markSenderRead(userId);
	}

	public boolean saveUnsentRecord(String userId, String string) {
		return InstantDatabase.getInstance().saveUnsentRecord(userId, string);
	}

	/**
	 * A null or empty id is ignored.
	 */
	public void cancelSending(String messageId) {
		if (!TextUtils.isEmpty(messageId))
			RainbowManager.getInstance().recallMessage(messageId);
	}

	/**
	 * The five requests go out in this fixed order, and this method checks none of their results.
	 */
	public void reset() {
		RainbowManager.getInstance().fetchChatOpenList(false); // 获取对方未读
		// 获取屏蔽列表
		RainbowManager.getInstance().fetchBlockUserList();
		RainbowManager.getInstance().fetchLatestMessages(); // 获取离线消息
		MessageSyncManager.getInstance().syncNewMessages(); // 同步新消息
		RainbowManager.getInstance().reportMessagesRead(); // 到达确认
	}

	/**
	 * When no contact is stored, returns a placeholder with the given id, empty names and avatar
	 * and an expiry of 0. The placeholder is not saved here, and MessageSyncManager.markReceived
	 * is called for that id.
	 */
	public MContact getContact(String userId) {
		MContact contact = InstantDatabase.getInstance().getContact(userId);
		if (contact == null) {
			contact = new MContact();
			contact.setUserId(userId);
			contact.setExpiredTime(0);
			contact.setAvatar("");
			contact.setFirstName("");
			contact.setUsername("");
			MessageSyncManager.getInstance().markReceived(userId);
		}
		return contact;
	}

	public MComment getLastComment() {
		return InstantDatabase.getInstance().getLastComment();
	}

	public MConversation getConversation(String userId) {
		return InstantDatabase.getInstance().getConversation(userId);
	}

	public MMessage getMessage(String messageId) {
		return InstantDatabase.getInstance().getMessage(messageId);
	}

	public MNotice getNotice() {
		return InstantDatabase.getInstance().getLastNotice();
	}

	/**
	 * An existing stored conversation is returned as is, and the JSON fields are ignored.
	 * Otherwise a new one is built from id, first_name, username, avatar and expired_time, and a
	 * missing field throws JSONException to the caller. expired_time is parsed as a decimal string
	 * and rounded, so "1500.6" becomes 1501.
	 */
	public MConversation parseConversation(JSONObject user) throws JSONException {
		MConversation conversation = InstantDatabase.getInstance()
				.getConversation(user.getString("id"));
		if (conversation != null) {
			Logger.logError(TAG,
					"get MConversation from exist!!!!!!!");
		} else {
			Logger.logError(TAG,
					"get MConversation from not exist!!!!!!!");
			conversation = new MConversation();
			MContact contact = new MContact();
			contact.setUserId(user.getString("id"));
			contact.setFirstName(user.getString("first_name"));
			contact.setUsername(user.getString("username"));
			contact.setAvatar(user.getString("avatar"));
			contact.setExpiredTime(Math.round(Double.parseDouble(user
					.getString("expired_time"))));

			conversation.setContact(contact);
			conversation.setOpposite(contact.getUserId());
			conversation.setSessionStatus(0);
			conversation
					.setStartTime((System.currentTimeMillis() / 1000)
							- ConfigManager.getInstance().getLong(
									"server_time_offset"));
		}

		return conversation;
	}

	public void reportHadRead(String userId) {
		RainbowManager.getInstance().reportHadRead(userId);
	}

	public MSysmsg getSystemMessage() {
		return InstantDatabase.getInstance().getLastSysMsg();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * 获取聊天消息列表
	 */
	public List<MMessage> listMessages(String userId, long createdTs) {
		return InstantDatabase.getInstance().getInstantMessages(userId,
				createdTs);
	}

	public MMessage sendImageMessage(MMessage message) {
		return dispatchMessage(message, 2);
	}

	public MMessage sendMessage(MMessage message) {
		return this.dispatchMessage(message, 0);
	}

	/**
	 * Unlike parseConversation, this reads expired_time as a long and saves the contact. A missing
	 * field is logged and nothing is saved.
	 */
	public void saveContact(JSONObject opposite) {
		try {
			String userId = opposite.getString("id");
			String avartar = opposite.getString("avatar");
			String nickname = opposite.getString("first_name");
			String username = opposite.getString("username");
			long expired = opposite.getLong("expired_time");
			MContact contact = new MContact();
			contact.setUserId(userId);
			contact.setAvatar(avartar);
			contact.setFirstName(nickname);
			contact.setUsername(username);
			contact.setExpiredTime(expired);
			InstantDatabase.getInstance().saveContact(contact);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getUnreadCount() {
		return InstantDatabase.getInstance().getTotalUnreadCount();
	}

	public boolean deleteUnsentRecord(String userId) {
		return InstantDatabase.getInstance().deleteUnsentRecord(userId);
	}

	public List<MConversation> listConversations() {
		return InstantDatabase.getInstance().getConversations();
	}

	public String getUnsentRecord(String userId) {
		return InstantDatabase.getInstance().getUnsentRecord(userId);
	}

	public boolean isSessionActive(String userId) {
		return InstantDatabase.getInstance().isSessionActive(userId);
	}

	public boolean isBlocked(String userId) {
		return InstantDatabase.getInstance().isBlocked(userId);
	}

	public void blockUser(String userId) {
		RainbowManager.getInstance().blockUser(userId);
	}

	public void deleteMessage(MMessage msg) {
		InstantDatabase.getInstance().deleteMessage(msg);
	}

	/**
	 * True only while enabled is set and the app is in the foreground.
	 */
	public boolean isReady() {
		return enabled && PushManager.getInstance().isAppForeground();
	}

	public void unblockUser(String userId) {
		RainbowManager.getInstance().unblockUser(userId);
	}

}
