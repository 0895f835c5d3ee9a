/*
 * Stores the logged-in user's chat messages, image metadata, contacts, comments, notices, system
 * messages, block list, topic drafts and key-value settings through one YysDatabase helper, and
 * keeps a summary row per conversation in instant_conversation. Most writers first store rows,
 * then recount unread rows and upsert the matching summary row: saveMessages calls
 * updateConversation per message, and saveComments, saveNotices and saveSysMsgs end by refreshing
 * the summary row for their kind. Chat summary rows are keyed by the other party's id, while the
 * comment, notice and sys_msg summaries use the fixed opposite values '-2', '-1' and '-3'.
 * Deleting chat messages only sets visivable to -1, and the reads that list, fetch or count
 * messages filter on visivable=0. Nearly every method is synchronized on the one shared instance,
 * so nested calls such as saveMessages into updateConversation re-enter the same lock.
 */
package com.sytetec.music.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.sytetec.music.App;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.common.Logger;
import com.sytetec.music.model.ChatSession;
import com.sytetec.music.model.MComment;
import com.sytetec.music.model.MContact;
import com.sytetec.music.model.MConversation;
import com.sytetec.music.model.MImage;
import com.sytetec.music.model.MMessage;
import com.sytetec.music.model.MNotice;
import com.sytetec.music.model.MSysmsg;
import com.sytetec.music.model.OppositeRef;
import com.sytetec.music.model.TopicDraft;
import com.sytetec.utils.format.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstantDatabase {

	static InstantDatabase instance;
	/**
	 * Null until open runs. Methods that wrap their work in try/catch then return their default
	 * result, while getInstantMessages, saveUserInfo and getTopicDraft let the
	 * NullPointerException reach the caller.
	 */
	private YysDatabase dbHelper;

	private InstantDatabase() {
	}

	/**
	 * Creates the instance on the first call and opens the helper only if the user is logged in at
	 * that moment. Later calls return the same instance without reopening, so code that logs in
	 * after the first call has to call open itself.
	 */
	public static InstantDatabase getInstance() {
		if (instance == null) {
			instance = new InstantDatabase();
			// The current user token is passed to the helper, so the helper is tied to the user
			// logged in at the first call.
			if (UserManager.getInstance().isLoggedIn()) {
				instance.open(App.getApp(), UserManager.getInstance().getUserToken());
			}
		}
		return instance;
	}

	/**
	 * Writes the draft JSON as text with the current time in milliseconds, then reads back the
	 * largest _id as the new row's id. Because the method is synchronized, no other insert through
	 * this class can run between the two statements. Returns -1 if either step throws.
	 */
	public synchronized long insertTopicDraft(JSONObject topic) {
		long insertId = -1;
		try {
			dbHelper.executeWithArgs("insert into topic_draft('topic','created') values (?,?)", new Object[] { topic.toString(), System.currentTimeMillis() });

			// Takes the highest _id rather than a value returned by the insert, which relies on
			// new drafts always getting the largest _id.
			Cursor c = dbHelper.query("SELECT _id from topic_draft order by _id DESC limit 1");
			if (c != null && c.moveToFirst()) {
				insertId = c.getLong(0);
			}
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
			insertId = -1;
		}
		return insertId;
	}

	/**
	 * Returns up to 20 visible messages exchanged with opposite in either direction, newest first.
	 * For example, passing the createdTs of the oldest message already shown, say 1500, returns up
	 * to 20 messages with createdTs below 1500.
	 */
	public synchronized List<MMessage> getInstantMessages(String opposite, long createdTs) {
		List<MMessage> messages = new ArrayList<MMessage>();

		String sql = "select * from instant_message where visivable=0 and createdTs<? and (sender=? or receiver=?) order by createdTs desc limit 0,20";
		String[] args = new String[] { createdTs + "", opposite, opposite };
		// A createdTs of 0 means the first page, so the time bound is dropped and the newest 20
		// messages are returned.
		if (createdTs == 0) {
			sql = "select * from instant_message where (sender=? or receiver=?) and visivable=0 order by createdTs desc limit 0,20";
			args = new String[] { opposite, opposite };
		}
		Cursor cursor = dbHelper.queryWithArgs(sql, args);
		// When no rows match, the empty list created above is returned rather than null.
		if (cursor.getCount() > 0) {
			messages = MMessage.listFromCursor(cursor);
		}

		cursor.close();
		return messages;
	}

	/**
	 * Upserts the followtread_last_update entry in config, storing the time as text.
	 * getFollowReadTime reads it back with getLong. Errors are printed and ignored.
	 */
	public synchronized void saveFollowReadTime(long time) {
		try {
			// The row count decides between update and insert, so there is at most one row for
			// this key.
			Cursor cursor = dbHelper.queryWithArgs("select value from config where key=?", new String[] { "followtread_last_update" });
			if (cursor.getCount() > 0) {
				dbHelper.executeWithArgs("update config set value=? where key=?", new String[] { time + "", "followtread_last_update" });
			} else {
				dbHelper.executeWithArgs("insert into config values(?, ?);", new String[] { "followtread_last_update", time + "" });
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every later call uses the helper built from this context and token, replacing any helper set
	 * before.
	 */
	public void open(Context context, String token) {
		dbHelper = new YysDatabase(context, token);
	}

	/**
	 * Upserts one userinfo key: an update when the key already has a row, otherwise an insert. It
	 * is not synchronized and has no try/catch, so query errors reach the caller.
	 */
	public void saveUserInfo(String key, String value) {
		Cursor c = dbHelper.queryWithArgs("select value from userinfo where key=?", new String[] { key });

		if (c.getCount() > 0) {
			dbHelper.executeWithArgs("update userinfo set value=? where key=?", new String[] { value, key });
		} else {
			dbHelper.executeWithArgs("insert into userinfo values(?, ?);", new String[] { key, value });
		}

		c.close();
	}

	/**
	 * Returns true when flag_state holds at least one row with this type and val. Any query error
	 * gives false.
	 */
	public synchronized boolean hasFlag(int type, String val) {
		boolean flag = true;
		Cursor c = null;
		try {
			// count(*) without GROUP BY always yields one row, so the count value, not the row
			// count, decides the result.
			c = dbHelper.queryWithArgs("select count(*) from flag_state where type=? and val=?", new String[] { type + "", val });

			if (c.getCount() > 0) {
				c.moveToFirst();
				if (c.getInt(0) > 0) {
					flag = true;
				} else {
					flag = false;
				}

			} else {
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
			return flag;
		}
		// The cursor is closed in its own try so that a failure while closing does not change the
		// flag already computed.
		try {
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * push 评论
	 */
	public synchronized boolean saveCommentConversation(MComment comment) {
		// Rebuilds the single comment summary row (opposite '-2') from the comment passed in and
		// from the unread rows in mycomment. A null comment, which getLastComment returns when
		// mycomment is empty, ends in the catch and gives false.
		boolean result = true;
		try {
			// Counted before writing, so the summary carries the number of mycomment rows whose
			// unread text is 'true' at the time of the call.
			int unReadCount = getUnreadCommentCount();
			String content = "";
			// Data that is JSON with a comment key gives that text, and JSON without the key gives
			// an empty content. Data that cannot be parsed as JSON is stored as the content as it
			// is.
			try {
				JSONObject jsonObject = new JSONObject(comment.getData());
				if (jsonObject != null && jsonObject.has("comment")) {
					content = jsonObject.getString("comment");
				} else {
					content = "";
				}
			} catch (Exception e) {
				content = comment.getData();
			}
			String time = String.valueOf(comment.getTime());
			// A time string containing T or Z, such as an ISO 8601 timestamp, is converted with
			// TimeUtil.getConverTime. A plain number of milliseconds contains neither letter and
			// is stored unchanged as text.
			if (time.contains("T") || time.contains("Z")) {
				time = TimeUtil.getConverTime(time) + "";
			}
			// An existing row is updated in place, which keeps any columns not listed here. Only
			// when no row exists is a new one written with opposite '-2'.
			Cursor cursor = dbHelper.queryWithArgs("select * from instant_conversation where type=? and opposite='-2'", new String[] { "comment" });
			if (cursor.getCount() > 0) {
				dbHelper.executeWithArgs("update instant_conversation set msgId=?,unReadCount=?,content=?,time=? where type=? and opposite='-2'",
						new Object[] { comment.getId(), unReadCount, content, time, "comment" });
			} else {
				dbHelper.executeWithArgs(
						"replace into instant_conversation ('msgId','unReadCount','content','time','type','opposite') values (?,?,?,?,?,?)",
						new Object[] { comment.getId(), unReadCount, content, time, "comment", "-2" });
			}
			cursor.close();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Upserts a contact by userId, storing expiredTime as text. Returns false when open has not
	 * run or a statement throws, and true after either branch succeeds.
	 */
	public synchronized boolean saveContact(MContact contact) {
		boolean result = false;
		if (dbHelper != null) {
			try {
				Cursor cursor = dbHelper.queryWithArgs("select * from instant_contacts where userId=?", new String[] { contact.getUserId() });
				if (cursor.getCount() > 0) {
					dbHelper.executeWithArgs("update instant_contacts set avatar=?,firstname=?,username=?,expiredTime=? where userId=?", new String[] { contact.getAvatar(), contact.getFirstName(), contact.getUsername(),
							contact.getExpiredTime() + "", contact.getUserId() });
				} else {
					dbHelper.executeWithArgs("insert into instant_contacts ('userId','avatar','firstname','username','expiredTime') values(?,?,?,?,?)", new String[] { contact.getUserId(), contact.getAvatar(),
							contact.getFirstName(), contact.getUsername(), contact.getExpiredTime() + "" });
				}
				cursor.close();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 删除聊天列表
	 */
	public synchronized boolean deleteConversation(MConversation conversation) {
		// Removes a chat completely: image rows for its messages are deleted, its messages are
		// hidden, and its summary row is deleted. cleanConversation keeps the summary row instead.
		// The message rows themselves stay in the table with visivable -1.
		boolean result = true;
		try {
			String opposite = conversation.getOpposite();
			// The debug log includes the opposite id.
			Logger.logDebug("DatabaseHelper", "!!!!!--->deleteConversation opposite:" + opposite);
			// 删除图片msgid
			dbHelper.executeWithArgs("delete from instant_imageinfo where msgId in (select msgId from instant_message where sender=? or receiver=?)", new Object[] { opposite, opposite });
			// 标记该用户的的聊天记录delete
			dbHelper.executeWithArgs("update instant_message set visivable=-1 where sender=? or receiver=?", new Object[] { opposite, opposite });
			// 删除此次对话
			dbHelper.executeWithArgs("delete from instant_conversation where opposite=?", new Object[] { opposite });

		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Writes one image row with replace into, so a row that conflicts on a unique key of
	 * instant_imageinfo is overwritten rather than duplicated.
	 */
	public synchronized boolean saveImageInfo(MImage imageInfo) {
		boolean result = true;
		try {
			dbHelper.executeWithArgs(
					"replace into instant_imageinfo ('msgId','thumbnail','url','width','height','type','offset','total','time') values(?,?,?,?,?,?,?,?,?)",
					new Object[] { imageInfo.getMsgId(), imageInfo.getThumbnail(), imageInfo.getUrl(), imageInfo.getWidth(), imageInfo.getHeight(), imageInfo.getType(), imageInfo.getOffset(), imageInfo.getTotal(), imageInfo.getTime() });
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Stores one message, and its image row for image types, without touching the conversation
	 * summary. Callers that need the summary refreshed use saveMessages or call
	 * updateConversation.
	 */
	public synchronized boolean saveMessage(MMessage message) {
		boolean result = true;
		try {
			// 图片消息(type 2/3)同时保存图片信息
			if ((message.getType() == 2 || message.getType() == 3) && message.getImage() != null) {
				dbHelper.executeWithArgs(
						"replace into instant_imageinfo ('msgId','thumbnail','url','width','height','type','offset','total','time') values (?,?,?,?,?,?,?,?,?)",
						new Object[] { message.getMsgId(), message.getImage().getThumbnail(), message.getImage().getUrl(), message.getImage().getWidth(), message.getImage().getHeight(), message.getImage().getType(), message.getImage().getOffset(), message.getImage().getTotal(), message.getImage().getTime() });
			}

			// replace into overwrites a stored row with the same key, which resets visivable to
			// its column default for a message that had been hidden.
			dbHelper.executeWithArgs(
					"replace into instant_message ('msgId','type','content','createdTs','sender','receiver','status','isSend','unread','digest') values (?,?,?,?,?,?,?,?,?,?)",
					new Object[] { message.getMsgId(), message.getType(), message.getContent(), message.getCreatedTs(), message.getSender(), message.getReceiver(), message.getStatus(), message.getIsSend(), message.getUnread(), message.getDigest() });
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * push 通知
	 */
	public synchronized boolean saveNoticeConversation(MNotice notice) {
		// Rebuilds the single notice summary row (opposite '-1'). The content comes from the
		// content key of the notice data, or else from the title of the topic JSON, or is empty
		// when there is no topic.
		boolean result = true;
		try {
			int unReadCount = getUnreadNoticeCount();
			String content = "";
			try {
				JSONObject jsonObject = new JSONObject(notice.getData());
				if (jsonObject != null && jsonObject.has("content")) {
					content = jsonObject.getString("content");
				} else {
					String data = notice.getTopic();
					if (!TextUtils.isEmpty(data)) {
						jsonObject = new JSONObject(data);
						content = jsonObject.getString("title");
					} else {
						content = "";
					}
				}
			} catch (Exception e) {
				content = notice.getData();
			}
			String time = String.valueOf(notice.getTime());
			if (time.contains("T") || time.contains("Z")) {
				time = TimeUtil.getConverTime(time) + "";
			}
			Cursor cursor = dbHelper.queryWithArgs("select * from instant_conversation where type=? and opposite='-1'",
					new String[] { "notice" });
			if (cursor.getCount() > 0) {
				dbHelper.executeWithArgs("update instant_conversation set msgId=?,'unReadCount'=?,content=?,time=? where type=? and opposite='-1'",
						new Object[] { notice.getId(), unReadCount, content, time, "notice" });
			} else {
				dbHelper.executeWithArgs(
						"replace into instant_conversation ('msgId','unReadCount','content','time','type','opposite') values (?,?,?,?,?,?)",
						new Object[] { notice.getId(), unReadCount, content, time, "notice", "-1" });
			}
			cursor.close();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Writes the system message summary row (opposite '-3') with an unread count chosen by the
	 * caller. No msgId column is set. saveSysMsgs passes the count already stored, so that path
	 * keeps the count unchanged.
	 */
	public synchronized boolean saveSysMsgConversation(MSysmsg sysmsg, int unReadCount) {
		boolean result = true;
		try {
			Cursor cursor = dbHelper.queryWithArgs("select * from instant_conversation where type=? and opposite='-3'",
					new String[] { "sys_msg" });
			String time = String.valueOf(sysmsg.getCreateTime());
			if (time.contains("T") || time.contains("Z")) {
				time = TimeUtil.getConverTime(time) + "";
			}
			if (cursor.getCount() > 0) {
				dbHelper.executeWithArgs("update instant_conversation set unReadCount=?,content=?,time=? where type=? and opposite='-3'",
						new Object[] { unReadCount, sysmsg.getMessage(), time, "sys_msg" });
			} else {
				dbHelper.executeWithArgs("replace into instant_conversation ('unReadCount','content','time','type','opposite') values (?,?,?,?,?)",
						new Object[] { unReadCount, sysmsg.getMessage(), time, "sys_msg", "-3" });
			}
			cursor.close();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Overwrites only the topic JSON of the draft with this id. The created value stays the same,
	 * so the order in getTopicDrafts does not change.
	 */
	public synchronized boolean updateTopicDraft(TopicDraft topicDraft) {
		boolean result = true;
		try {
			dbHelper.executeWithArgs("update  topic_draft set topic=? where _id=?", new Object[] { topicDraft.getTopic().toString(), topicDraft.getId() });
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The exists check keeps one row per opposite, so adding the same id twice is a no-op that
	 * still returns true.
	 */
	public synchronized boolean addToBlockList(OppositeRef blockList) {
		boolean result = true;
		try {
			if (!dbHelper.exists("select * from instant_blockList where opposite=?", new String[] { blockList.getOpposite() })) {
				dbHelper.executeWithArgs("insert into instant_blockList('opposite') values(?)", new String[] { blockList.getOpposite() });
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Applies a server session state only to a conversation that already has a row, and only when
	 * isSeqNewer finds the server seq newer. A session for an unknown opposite is ignored and
	 * still returns true.
	 */
	public synchronized boolean updateSession(ChatSession chatSession) {
		boolean result = true;
		try {
			Cursor cursor = dbHelper.queryWithArgs("select opposite,seq from instant_conversation where opposite=?", new String[] { chatSession.getOpposite() });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String localSeq = cursor.getString(cursor.getColumnIndex("seq"));
				if (isSeqNewer(localSeq, chatSession.getSeq())) {
					dbHelper.executeWithArgs("update instant_conversation set sessionStatus=?,startTime=?,seq=? where opposite=?",
							new String[] { new StringBuilder(String.valueOf(chatSession.getStatus())).toString(), new StringBuilder(String.valueOf(chatSession.getStartTime())).toString(), chatSession.getSeq(),
									chatSession.getOpposite() });
				}
			}
			cursor.close();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sets status to the literal 3 on the message whose msgId equals uuid. Matching no row is not
	 * an error and still returns true.
	 */
	public synchronized boolean updateMessageStatus(String uuid) {
		boolean result = true;
		try {
			dbHelper.executeWithArgs("update instant_message set status=3 where msgId=?", new String[] { uuid });
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Moves a message stored under a local id (uuid) to the id, createdTs and status in message.
	 * For image types it then rekeys the image row with the new thumbnail and url. A null image
	 * there throws after the message update has already been applied, and the method returns
	 * false.
	 */
	public synchronized boolean replaceMessageId(String uuid, MMessage message) {
		boolean result = true;
		try {
			dbHelper.executeWithArgs("update instant_message set msgId=?,createdTs=?,status=? where msgId=?", new Object[] { message.getMsgId(), message.getCreatedTs(), message.getStatus(), uuid });
			if (message.getType() == 2 || message.getType() == 3) {
				dbHelper.executeWithArgs("update instant_imageinfo set msgId=?,thumbnail=?,url=? where msgId=?", new String[] { message.getMsgId(), message.getImage().getThumbnail(), message.getImage().getUrl(), uuid });
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * For each message it writes the image row, the message row and the refreshed summary, in that
	 * order. The first exception stops the loop: messages already written stay stored and the
	 * method returns false. A false result from updateConversation does not stop the loop.
	 */
	public synchronized boolean saveMessages(List<MMessage> messages) {
		boolean result = true;
		try {
			MMessage message = null;
			for (int i = 0; i < messages.size(); i++) {
				message = messages.get(i);
				if ((message.getType() == 2 || message.getType() == 3) && message.getImage() != null) {
					dbHelper.executeWithArgs(
							"replace into instant_imageinfo ('msgId','thumbnail','url','width','height','type','offset','total','time') values (?,?,?,?,?,?,?,?,?)",
							new Object[] { message.getMsgId(), message.getImage().getThumbnail(), message.getImage().getUrl(), message.getImage().getWidth(), message.getImage().getHeight(), message.getImage().getType(), message.getImage().getOffset(), message.getImage().getTotal(), message.getImage().getTime() });
				}
				dbHelper.executeWithArgs(
						"replace into instant_message ('msgId','type','content','createdTs','sender','receiver','status','isSend','unread','digest') values (?,?,?,?,?,?,?,?,?,?)",
						new Object[] { message.getMsgId(), message.getType(), message.getContent(), message.getCreatedTs(), message.getSender(), message.getReceiver(), message.getStatus(), message.getIsSend(), message.getUnread(), message.getDigest() });
				// Runs after the insert, so the unread recount inside updateConversation already
				// includes this message.
				updateConversation(message);
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Counts the visible messages from sender whose unread column holds the text 'true'. For
	 * example, three such rows plus one hidden row give 3. Returns 0 on error.
	 */
	public synchronized int getUnreadCount(String sender) {
		int unreadCount = 0;
		try {
			Cursor cursor = dbHelper.queryWithArgs("select * from instant_message where unread='true' and sender=? and visivable=0", new String[] { sender });
			if (cursor.getCount() > 0) {
				unreadCount = cursor.getCount();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return unreadCount;
	}

	/**
	 * 返回Lastcomment
	 */
	public synchronized MComment getLastComment() {
		// Returns the mycomment row with the largest time value, or null when the table is empty
		// or the query fails.
		MComment comment = null;
		try {

			Cursor cursor = dbHelper.query("select * from mycomment order by time desc limit 1");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				comment = new MComment(cursor);
			} else {
				comment = null;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comment;
	}

	/**
	 * 标记
	 */
	public synchronized boolean addFlag(int type, String val) {
		// Inserts a new row on every call. hasFlag only tests whether the count is above zero, so
		// repeated flags do not change its answer.
		boolean result = true;
		try {
			dbHelper.executeWithArgs("insert into flag_state ('type','val') values(?,?)", new Object[] { type, val });
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Updates only the offset of the image row with this msgId. The other image columns are left
	 * unchanged.
	 */
	public synchronized boolean updateImageOffset(MImage message) {
		boolean result = true;
		try {
			dbHelper.executeWithArgs("update instant_imageinfo set offset=? where msgId=?", new Object[] { message.getOffset(), message.getMsgId() });
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 删除聊天信息
	 */
	public synchronized boolean deleteMessage(MMessage message) {
		// Hides one message and refreshes its conversation summary. It returns false, without
		// changing anything, when msgId is empty or isSend is neither 1 nor 2.
		try {
			String msgId = message.getMsgId();
			String opposite = null;
			// 登录用户发出消息
			if (message.getIsSend() == 1) {
				opposite = message.getReceiver();
			} else if (message.getIsSend() == 2) {
				opposite = message.getSender();
			}
			if (!TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(opposite)) {
				dbHelper.executeWithArgs("update instant_message set visivable=-1 where msgId=?", new String[] { msgId });
				// 只有图片消息才清理图片信息
				if ((message.getType() == 2 || message.getType() == 3) && message.getImage() != null) {
					dbHelper.executeWithArgs("delete from instant_imageinfo where msgId=?", new String[] { msgId });
				}
				// The summary is rebuilt from the newest message still visible, because the hidden
				// one may have been the newest.
				MMessage lastmessage = getLastMessage(opposite);
				// When no visible message is left, a placeholder with a random id starting with
				// "-", an empty digest and createdTs 0 is passed to updateConversation instead.
				// The receiver is set to opposite so that isSend 1 resolves to the same
				// conversation.
				if (lastmessage == null) {
					lastmessage = new MMessage();
					lastmessage.setMsgId("-" + UUID.randomUUID().toString());
					lastmessage.setDigest("");
					lastmessage.setCreatedTs(0L);
					lastmessage.setIsSend(1);
					lastmessage.setReceiver(opposite);
				}
				updateConversation(lastmessage);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 移除黑名单
	 */
	public synchronized boolean removeFromBlockList(OppositeRef blockList) {
		// Deletes the row only if it exists. Removing an id that is not blocked returns true
		// without changes.
		boolean result = true;
		try {

			if (dbHelper.exists("select * from instant_blockList where opposite=?", new String[] { blockList.getOpposite() })) {
				dbHelper.executeWithArgs("delete from instant_blockList where opposite=?", new String[] { blockList.getOpposite() });
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same seq-guarded update as updateSession for an existing conversation. When the conversation
	 * is missing, it inserts a new instant_chat row, but only for status 0 or 1, the values
	 * isSessionActive treats as active.
	 */
	public synchronized boolean saveSession(ChatSession chatSession) {
		boolean result = true;
		try {
			Cursor cursor = dbHelper.queryWithArgs("select opposite,seq from instant_conversation where opposite=?", new String[] { chatSession.getOpposite() });
			if (cursor.getCount() > 0) {// 已存在对话
				cursor.moveToFirst();
				String localSeq = cursor.getString(cursor.getColumnIndex("seq"));
				if (isSeqNewer(localSeq, chatSession.getSeq())) {
					dbHelper.executeWithArgs("update instant_conversation set sessionStatus=?,startTime=?,seq=? where opposite=?",
							new String[] { new StringBuilder(String.valueOf(chatSession.getStatus())).toString(), new StringBuilder(String.valueOf(chatSession.getStartTime())).toString(), chatSession.getSeq(),
									chatSession.getOpposite() });
				}
			} else {// 不存在
				if (chatSession.getStatus() == 1 || chatSession.getStatus() == 0) {

					// New rows start with empty content and zero unread. Both time and startTime
					// are set to the session start time, so the row sorts by that time in
					// getConversations.
					dbHelper.executeWithArgs("insert into instant_conversation ('type','opposite','content','unReadCount','sessionStatus','time','startTime','seq') values(?,?,?,?,?,?,?,?)",
							new Object[] { "instant_chat", chatSession.getOpposite(), "", 0, chatSession.getStatus(), chatSession.getStartTime(), chatSession.getStartTime(), chatSession.getSeq() });
				}
			}
			cursor.close();

		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Stores the unsent text for opposite with replace into, so a row that conflicts on a unique
	 * key is overwritten. getUnsentRecord reads it back and deleteUnsentRecord removes it.
	 */
	public synchronized boolean saveUnsentRecord(String opposite, String unsentContent) {
		boolean result = true;
		try {
			dbHelper.executeWithArgs("replace into instant_unsendRecord(opposite,content) values(?,?)", new String[] { opposite, unsentContent });
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 保存评论
	 */
	public synchronized boolean saveComments(List<MComment> comments) {
		// Upserts each comment by id, then refreshes the comment summary from the newest stored
		// comment. Any exception returns false without printing it.
		try {
			MComment comment = null;
			for (int i = 0; i < comments.size(); i++) {
				comment = comments.get(i);
				// 是否已存在
				Cursor cursor = dbHelper.queryWithArgs("select * from mycomment where id=?", new String[] { comment.getId() + "" });
				if (cursor.getCount() > 0) {
					// An update leaves the unread column untouched, so a comment already marked
					// read stays read when it arrives again.
					dbHelper.executeWithArgs("update mycomment set user=?,line=?,topic=?,verb=?,time=?,data=? where id=?",
							new Object[] { comment.getUser(), comment.getLine(), comment.getTopic(), comment.getVerb(), comment.getTime(), comment.getData(), comment.getId() });
				} else {
					// Only first-time rows start as unread, stored as the text 'true'.
					dbHelper.executeWithArgs("insert into mycomment ('id','user','line','topic','verb','time','data','unread') values (?,?,?,?,?,?,?,?)",
							new Object[] { comment.getId(), comment.getUser(), comment.getLine(), comment.getTopic(), comment.getVerb(), comment.getTime(), comment.getData(), "true" });
				}
				cursor.close();
			}

			// The summary's result is ignored. With an empty list and an empty table,
			// getLastComment gives null and saveCommentConversation returns false, but this method
			// still returns true.
			saveCommentConversation(getLastComment());

		} catch (Exception e) {
			return false;
		}
		return true;

	}

	/**
	 * Loads every unread row and uses the row count as the number. Returns 0 when there are none
	 * or the query fails.
	 */
	public synchronized int getUnreadCommentCount() {
		int unreadCount = 0;
		try {
			Cursor cursor = dbHelper.query("select * from mycomment where unread='true'");
			if (cursor.getCount() > 0) {
				unreadCount = cursor.getCount();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return unreadCount;
	}

	/**
	 * 保存聊天当前用户记录
	 */
	public synchronized boolean updateConversation(MMessage message) {
		// Upserts the instant_chat summary row for the other party of message, with its msgId,
		// digest as content and createdTs as time. Returns false for a null message or contact,
		// when isSend gives no opposite, or on error.
		boolean result = true;
		if (message == null || message.getContact() == null) {
			result = false;
		} else {
			try {
				String opposite = null;
				if (message.getIsSend() == 1) {
					opposite = message.getReceiver();
				} else if (message.getIsSend() == 2) {
					opposite = message.getSender();
				}

				if (!TextUtils.isEmpty(opposite)) {
					// The unread count is recounted from stored messages rather than incremented,
					// so repeating the call for the same message gives the same number.
					int unReadCount = getUnreadCount(opposite);
					// The block check uses the contact's userId rather than opposite, and a
					// blocked contact always shows 0 unread.
					if (isBlocked(message.getContact().getUserId())) {
						unReadCount = 0;
					}
					Cursor cursor = dbHelper.queryWithArgs("select * from instant_conversation where type=? and opposite=?",
							new String[] { "instant_chat", opposite });
					if (cursor.getCount() > 0) {
						dbHelper.executeWithArgs("update instant_conversation set msgId=?,unReadCount=?,content=?,time=? where type=? and opposite=?", new Object[] { message.getMsgId(), unReadCount,
								message.getDigest(), message.getCreatedTs(), "instant_chat", opposite });
					} else {
						dbHelper.executeWithArgs(
								"replace into instant_conversation ('msgId','unReadCount','content','time','type','opposite') values (?,?,?,?,?,?)",
								new Object[] { message.getMsgId(), unReadCount, message.getDigest(), message.getCreatedTs(), "instant_chat", opposite });
					}
					cursor.close();
				} else {
					result = false;
				}
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Marks every message from sender as read, hidden ones included because there is no visivable
	 * filter, then refreshes the summary from the newest visible message. When no visible message
	 * remains, updateConversation returns false, but this method still returns true.
	 */
	public synchronized boolean markSenderRead(String sender) {
		boolean result = true;
		try {
			dbHelper.executeWithArgs("update instant_message set unread='false' where sender=?", new Object[] { sender });
			MMessage message = getLastMessage(sender);
			updateConversation(message);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Parses both seq strings as doubles. Empty or unparsable strings count as -1. Returns true
	 * only when the server value is at least 0 and strictly greater than the local one. For
	 * example, local "5" and server "7" give true, local "7" and server "7" give false, local ""
	 * and server "0" give true (0 > -1), and server "abc" gives false. It does not touch the
	 * database.
	 */
	public boolean isSeqNewer(String seq_loc, String seq_ser) {

		Logger.logError("DatabaseHelper", "--------->>>seq_loc:" + seq_loc + "   seq_ser:" + seq_ser);

		double d_seq_ser = -1, d_seq_loc = -1;
		if (!TextUtils.isEmpty(seq_loc)) {
			try {
				d_seq_loc = Double.parseDouble(seq_loc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(seq_ser)) {
			try {
				d_seq_ser = Double.parseDouble(seq_ser);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		boolean result = false;
		if (d_seq_ser >= 0 && d_seq_ser > d_seq_loc) {
			result = true;
			Logger.logError("DatabaseHelper", "checkSeesionSeq " + result + "!!!");
		} else {
			result = false;
			Logger.logError("DatabaseHelper", "checkSeesionSeq " + result + "!!!");
		}
		return result;
	}

	/**
	 * Same flow as saveComments for mynotice: upsert by id, new rows start unread, then the notice
	 * summary is rebuilt from the newest notice. Any exception returns false without printing it.
	 */
	public synchronized boolean saveNotices(List<MNotice> notices) {
		try {
			MNotice notice = null;
			for (int i = 0; i < notices.size(); i++) {
				notice = notices.get(i);
				// 是否已存在
				Cursor cursor = dbHelper.queryWithArgs("select * from mynotice where id=?", new String[] { notice.getId() + "" });
				if (cursor.getCount() > 0) {
					dbHelper.executeWithArgs("update mynotice set user=?,line=?,topic=?,verb=?,time=?,data=? where id=?",
							new Object[] { notice.getUser(), notice.getLine(), notice.getTopic(), notice.getVerb(), notice.getTime(), notice.getData(), notice.getId() });
				} else {
					dbHelper.executeWithArgs("insert into mynotice ('id','user','line','topic','verb','time','data','unread') values (?,?,?,?,?,?,?,?)",
							new Object[] { notice.getId(), notice.getUser(), notice.getLine(), notice.getTopic(), notice.getVerb(), notice.getTime(), notice.getData(), "true" });
				}
				cursor.close();
			}

			saveNoticeConversation(getLastNotice());

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 获取联系人
	 */
	public synchronized MContact getContact(String userId) {
		MContact contact = null;
		try {

			Cursor cursor = dbHelper.queryWithArgs("select * from instant_contacts where userId=?", new String[] { userId });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				contact = new MContact(cursor);
			} else {
				contact = null;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contact;
	}

	/**
	 * Marks every comment read, then rebuilds the summary, which then carries an unread count of
	 * 0.
	 */
	public synchronized boolean markCommentsRead() {
		boolean result = true;
		try {
			// unread true new ,false = read
			dbHelper.executeWithArgs("update mycomment set unread=?", new String[] { "false" });
			MComment comment = getLastComment();
			saveCommentConversation(comment);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Batch form of updateSession. Only conversations that already have a row and receive a newer
	 * seq are updated. The first exception stops the remaining sessions and returns false.
	 */
	public synchronized boolean updateSessions(List<ChatSession> chatSessions) {
		boolean result = true;
		try {
			ChatSession chatSession;
			for (int i = 0; i < chatSessions.size(); i++) {
				chatSession = chatSessions.get(i);
				Cursor cursor = dbHelper.queryWithArgs("select opposite,seq from instant_conversation where opposite=?", new String[] { chatSession.getOpposite() });
				if (cursor.getCount() > 0) {// 已存在对话
					cursor.moveToFirst();
					String localSeq = cursor.getString(cursor.getColumnIndex("seq"));
					if (isSeqNewer(localSeq, chatSession.getSeq())) {
						dbHelper.executeWithArgs("update instant_conversation set sessionStatus=?,startTime=?,seq=? where opposite=?",
								new String[] { new StringBuilder(String.valueOf(chatSession.getStatus())).toString(), new StringBuilder(String.valueOf(chatSession.getStartTime())).toString(), chatSession.getSeq(),
										chatSession.getOpposite() });
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取当前聊天记录
	 */
	public synchronized MMessage getMessage(String messageId) {
		MMessage message = null;
		try {

			Cursor cursor = dbHelper.queryWithArgs("select * from instant_message where msgId=? and visivable=0", new String[] { messageId });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				message = new MMessage(cursor);
			} else {
				message = null;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * 返回LastNotice
	 */
	public synchronized MNotice getLastNotice() {
		MNotice notice = null;
		try {

			Cursor cursor = dbHelper.query("select * from mynotice order by time desc limit 1");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				notice = new MNotice(cursor);
			} else {
				notice = null;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notice;
	}

	/**
	 * Replaces the whole block list: all rows are deleted, then each entry is inserted. There is
	 * no exists check here, so duplicate entries in the list become duplicate rows. An exception
	 * midway leaves only the entries inserted so far.
	 */
	public synchronized boolean replaceBlockList(List<OppositeRef> blockList) {
		boolean result = true;
		try {
			dbHelper.executeWithArgs("delete from instant_blockList", null);
			OppositeRef blockRef = null;
			for (int i = 0; i < blockList.size(); i++) {
				blockRef = blockList.get(i);
				dbHelper.executeWithArgs("insert into instant_blockList('opposite') values(?)", new String[] { blockRef.getOpposite() });
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Loads every unread notice row and uses the row count as the number. Returns 0 when there are
	 * none or the query fails.
	 */
	public synchronized int getUnreadNoticeCount() {
		int unreadCount = 0;
		try {
			Cursor cursor = dbHelper.query("select * from mynotice where unread='true'");
			if (cursor.getCount() > 0) {
				unreadCount = cursor.getCount();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return unreadCount;
	}

	/**
	 * 获取聊天最后一条记录
	 */
	public synchronized MMessage getLastMessage(String opposite) {
		MMessage message = null;
		try {

			Cursor cursor = dbHelper.queryWithArgs("select * from instant_message where (sender=? or receiver=?) and visivable=0 order by createdTs desc limit 1",
					new String[] { opposite, opposite });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				message = new MMessage(cursor);
			} else {
				message = null;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * Writes each non-null system message with replace into, then refreshes the sys_msg summary
	 * with the newest message and the unread count already stored. A null entry is skipped and
	 * does not stop the loop.
	 */
	public synchronized boolean saveSysMsgs(List<MSysmsg> sysmsgs) {
		boolean result = true;
		try {
			MSysmsg sysmsg = null;
			for (int i = 0; i < sysmsgs.size(); i++) {
				sysmsg = sysmsgs.get(i);
				if (sysmsg != null) {
					dbHelper.executeWithArgs("replace into systemMsg ('createTime','message','url') values (?,?,?)", new String[] { sysmsg.getCreateTime(), sysmsg.getMessage(), sysmsg.getUrl() });
				}
			}

			saveSysMsgConversation(getLastSysMsg(), getSysMsgUnreadCount());
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public synchronized MImage getImageInfo(String messageId) {
		MImage imageInfo = null;
		try {
			Cursor cursor = dbHelper.queryWithArgs("select * from instant_imageinfo where msgId=?", new String[] { messageId });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				imageInfo = new MImage(cursor);
			} else {
				imageInfo = null;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageInfo;
	}

	public synchronized boolean markNoticesRead() {
		boolean result = true;
		try {
			// unread true new ,false = read
			dbHelper.executeWithArgs("update mynotice set unread=?", new String[] { "false" });
			MNotice notice = getLastNotice();
			saveNoticeConversation(notice);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * 缓存用户资料 key value
	 */
	public Cursor getUserInfo() {
		Cursor c = null;
		try {
			c = dbHelper.query("select key, value from userinfo");
		} catch (Exception e2) {
		}
		return c;
	}

	/**
	 * Puts one conversation back to status 2 with zero unread, startTime 0 and seq '0'. After
	 * this, isSeqNewer accepts only a server seq above 0, for example "1".
	 */
	public synchronized boolean resetSession(String opposite) {
		boolean result = true;
		try {
			dbHelper.executeWithArgs("update instant_conversation set startTime=0,sessionStatus='2',unReadCount='0',seq='0' where opposite=?", new String[] { opposite });
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Returns the first summary row with this opposite, of any type, or null.
	 */
	public synchronized MConversation getConversation(String opposite) {
		MConversation conversation = null;
		try {
			Cursor cursor = dbHelper.queryWithArgs("select * from instant_conversation where opposite=?", new String[] { opposite });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				conversation = new MConversation(cursor);
			} else {
				conversation = null;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conversation;
	}

	/**
	 * 清空对话信息，重置状态
	 */
	public synchronized boolean resetInstantChatSessions() {
		boolean result = true;
		try {

			dbHelper.executeWithArgs("update instant_conversation set startTime=0,seq=0,sessionStatus=2 where type=?", new String[] { "instant_chat" });
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * 获取正在进行中的对话
	 */
	public synchronized List<MConversation> getConversations() {
		List<MConversation> conversations = new ArrayList<MConversation>();
		Cursor cursor = null;
		try {
			cursor = dbHelper.query("select * from instant_conversation order by time desc");
			if (cursor.getCount() > 0) {
				conversations = MConversation.listFromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return conversations;
		}
		try {
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conversations;
	}

	/**
	 * 判断会话是否处于激活状态
	 */
	public synchronized boolean isSessionActive(String opposite) {
		boolean active = true;

		if (dbHelper != null) {
			try {
				Cursor cursor = dbHelper.queryWithArgs("select * from instant_conversation where opposite=?", new String[] { opposite });
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					// The cursor is closed in both branches before the status decides the result.
					int status = cursor.getInt(cursor.getColumnIndex("sessionStatus"));
					cursor.close();
					active = status == 1 || status == 0;
				} else {
					cursor.close();
					active = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				active = false;
			}
		} else {
			active = false;
		}

		return active;
	}

	/**
	 * Collects the opposite ids of all instant_chat summary rows. moveToNext starts before the
	 * first row, so the loop visits each row once.
	 */
	public synchronized List<String> getInstantChatOpposites() {
		List<String> opporsites = new ArrayList<String>();
		try {

			Cursor c = dbHelper.queryWithArgs("select opposite from instant_conversation where type=?", new String[] { "instant_chat" });

			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					opporsites.add(c.getString(c.getColumnIndex("opposite")));
				}
			}

			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return opporsites;
	}

	/**
	 * 关闭聊天
	 */
	public synchronized boolean cleanConversation(String opposite) {
		boolean result = true;
		Logger.logError("DatabaseHelper", "cleanConversation opposite:" + opposite);
		try {
			// 删除图片msgid
			dbHelper.executeWithArgs("delete from instant_imageinfo where msgId in (select msgId from instant_message where sender=? or receiver=?)", new Object[] { opposite, opposite });
			// 标记该用户的的聊天记录delete
			dbHelper.executeWithArgs("update instant_message set visivable=-1 where sender=? or receiver=?", new Object[] { opposite, opposite });
			dbHelper.executeWithArgs("update instant_conversation set unReadCount='0',sessionStatus=2 where opposite=?", new String[] { opposite });
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * 获取最近的聊天信息创建时间 默认值：首次打开应用的时间
	 */
	public synchronized long getLastMessageTime() {
		long time = UserManager.getInstance().getAppFirstOpenTime();

		try {

			Cursor cursor = dbHelper.query("select createdTs from instant_message order by createdTs desc limit 1");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String createdTs = cursor.getString(cursor.getColumnIndex("createdTs"));
				if (!TextUtils.isEmpty(createdTs) && !createdTs.equals("null") && TextUtils.isDigitsOnly(createdTs)) {
					time = Long.parseLong(createdTs);
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 是否在黑名单中
	 */
	public synchronized boolean isBlocked(String opposite) {
		boolean flag = false;
		try {
			flag = dbHelper.exists("select * from instant_blockList where opposite=?", new String[] { opposite });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/*
	 * 获取最近的评论时间 默认值：首次打开应用的时间
	 */
	public synchronized long getLastCommentTime() {

		long time = UserManager.getInstance().getAppFirstOpenTime();
		try {
			Cursor cursor = dbHelper.query("select time from mycomment order by time desc limit 1");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String createdTs = cursor.getString(cursor.getColumnIndex("time"));
				if (!TextUtils.isEmpty(createdTs) && !createdTs.equals("null")) {
					if (createdTs.contains("T") || createdTs.contains("Z")) {
						time = TimeUtil.getConverTime(createdTs);
					} else {
						if (TextUtils.isDigitsOnly(createdTs)) {
							time = Long.parseLong(createdTs);
						}
					}
				}
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/*
	 * 删除草稿
	 */
	public synchronized boolean deleteUnsentRecord(String opposite) {
		boolean result = true;
		try {
			dbHelper.executeWithArgs("delete from instant_unsendRecord where opposite=?", new String[] { opposite });
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/*
	 * 获取最近的通知创建时间 默认值：首次打开应用的时间
	 */
	public synchronized long getLastNoticeTime() {
		long time = UserManager.getInstance().getAppFirstOpenTime();
		try {

			Cursor cursor = dbHelper.query("select time from mynotice order by time desc limit 1");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String createdTs = cursor.getString(cursor.getColumnIndex("time"));
				if (!TextUtils.isEmpty(createdTs) && !createdTs.equals("null")) {
					if (createdTs.contains("T") || createdTs.contains("Z")) {
						time = TimeUtil.getConverTime(createdTs);
					} else {
						if (TextUtils.isDigitsOnly(createdTs)) {
							time = Long.parseLong(createdTs);
						}
					}
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/*
	 * 获取未发送
	 */
	public synchronized String getUnsentRecord(String opposite) {
		String unsendContent = null;
		try {
			Cursor cursor = dbHelper.queryWithArgs("select content from instant_unsendRecord where opposite=?", new String[] { opposite });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				unsendContent = cursor.getString(cursor.getColumnIndex("content"));
			} else {
				unsendContent = null;
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return unsendContent;
	}

	/**
	 * Same rules as getLastCommentTime, applied to the createTime column of systemMsg.
	 */
	public synchronized long getLastSysMsgTime() {
		long time = UserManager.getInstance().getAppFirstOpenTime();
		try {
			Cursor cursor = dbHelper.query("select createTime from systemMsg order by createTime desc limit 1");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String createdTs = cursor.getString(cursor.getColumnIndex("createTime"));
				if (!TextUtils.isEmpty(createdTs) && !createdTs.equals("null")) {
					if (createdTs.contains("T") || createdTs.contains("Z")) {
						time = TimeUtil.getConverTime(createdTs);
					} else {
						if (TextUtils.isDigitsOnly(createdTs)) {
							time = Long.parseLong(createdTs);
						}
					}
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Deletes the draft with this _id. A missing id still returns true.
	 */
	public synchronized boolean deleteTopicDraft(String id) {
		boolean result = true;
		try {
			dbHelper.executeWithArgs("delete from  topic_draft where _id=?", new Object[] { id });
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sums unReadCount over every summary row, so comment, notice and sys_msg counts add to chat
	 * counts. For example, chats with 2 and 3 unread plus 4 comments give 9.
	 */
	public synchronized int getTotalUnreadCount() {
		int totalUnReadCount = 0;
		try {

			Cursor cursor = dbHelper.query("select sum(unReadCount) from instant_conversation");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				totalUnReadCount = cursor.getInt(0);
			} else {
				totalUnReadCount = 0;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totalUnReadCount;
	}

	/**
	 * 获取草稿
	 */
	public synchronized TopicDraft getTopicDraft(String topicId) {
		TopicDraft draft = null;

		Cursor cursor = dbHelper.queryWithArgs("select * from topic_draft where _id=?", new String[] { topicId });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			try {
				draft = new TopicDraft(cursor);
			} catch (Exception e) {
				e.printStackTrace();
				draft = null;
			}
		} else {
			draft = null;
		}
		cursor.close();
		return draft;
	}

	/**
	 * Returns the systemMsg row with the largest createTime value, or null when the table is empty
	 * or the query fails.
	 */
	public synchronized MSysmsg getLastSysMsg() {
		MSysmsg sysMsg = null;
		try {
			Cursor cursor = dbHelper.query("select * from systemMsg order by createTime desc limit 1");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				sysMsg = new MSysmsg(cursor);
			} else {
				sysMsg = null;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sysMsg;
	}

	/**
	 * 是否有未读信息，判断对话列表 该记录用户
	 */
	public synchronized boolean hasUnreadMessages(String opposite) {
		boolean result = true;
		try {
			Cursor cursor = dbHelper.queryWithArgs("select * from instant_message where unread='true' and sender=? and visivable='0'", new String[] { opposite });
			if (cursor.getCount() <= 0) {
				result = false;
			}
			cursor.close();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads the stored unReadCount of the first sys_msg summary row, or 0 when no such row exists.
	 * saveSysMsgs passes this value back into saveSysMsgConversation.
	 */
	public synchronized int getSysMsgUnreadCount() {
		int totalUnReadCount = 0;
		try {
			Cursor cursor = dbHelper.queryWithArgs("select unReadCount from instant_conversation where type=?", new String[] { "sys_msg" });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				totalUnReadCount = cursor.getInt(0);
			} else {
				totalUnReadCount = 0;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totalUnReadCount;
	}

	/**
	 * 获取服务器seq
	 */
	public synchronized String getSeq(String chatId) {
		String seq = "";
		try {
			Cursor cursor = dbHelper.queryWithArgs("select seq from instant_conversation where opposite=?", new String[] { chatId });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				seq = cursor.getString(cursor.getColumnIndex("seq"));
			} else {
				seq = "";
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return seq;
	}

	/**
	 * Only zeroes the sys_msg summary count. The systemMsg rows have no unread column that is
	 * changed here.
	 */
	public synchronized boolean markSysMsgRead() {
		boolean result = true;
		try {
			dbHelper.executeWithArgs("update instant_conversation set unReadCount='0' where type=?", new String[] { "sys_msg" });
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Returns the number of saved drafts, or 0 on error.
	 */
	public synchronized int getTopicDraftCount() {
		int draftCount = 0;
		try {
			Cursor cursor = dbHelper.query("select count(*) from topic_draft");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				draftCount = cursor.getInt(0);
			} else {
				draftCount = 0;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return draftCount;
	}

	/**
	 * Returns all drafts with the newest created time first. A failed query returns the empty list
	 * without closing anything.
	 */
	public synchronized List<TopicDraft> getTopicDrafts() {
		List<TopicDraft> drafts = new ArrayList<TopicDraft>();
		Cursor cursor;
		try {
			cursor = dbHelper.query("select * from topic_draft order by created desc");
			drafts = TopicDraft.listFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
			return drafts;
		}
		try {
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drafts;

	}

	/**
	 * 记录图片msgId
	 */
	public synchronized JSONArray getImageMessageIds() {
		JSONArray jsonArray = new JSONArray();
		try {

			Cursor cursor = dbHelper.query("select msgId from instant_message where type=2 and visivable=0");
			while (cursor.moveToNext()) {
				jsonArray.put(cursor.getInt(cursor.getColumnIndex("msgId")));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	/**
	 * Returns the saved time, or 0 when none has been saved or the read fails.
	 */
	public synchronized long getFollowReadTime() {
		long time = 0;
		try {

			Cursor cursor = dbHelper.queryWithArgs("select value from config where key=?", new String[] { "followtread_last_update" });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				time = cursor.getLong(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			time = 0;
		}
		return time;
	}
}
