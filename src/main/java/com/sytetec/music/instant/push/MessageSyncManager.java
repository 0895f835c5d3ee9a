package com.sytetec.music.instant.push;

import com.sytetec.music.api.ApiClient;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.instant.callback.InstantBroadcastUtil;
import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.music.instant.callback.RainbowManager;
import com.sytetec.music.model.MComment;
import com.sytetec.music.model.MNotice;
import com.sytetec.music.model.MSysmsg;
import com.sytetec.tools.rest.RestCallback;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches what the push channels only announce. The message centre's comments, notices and system
 * messages come over HTTP, are stored in InstantDatabase and are then broadcast as
 * get{mycomment,mynotice,sysmsg}listdone (or ...error) together with conversationchange. Unknown
 * chat contacts are fetched once and broadcast as contactinfochange. After a reconnect the chat
 * messages and sessions are fetched again through RainbowManager.
 */
public class MessageSyncManager {

	private static final String BR = "com.sytetec.music.instant.br.";

	static MessageSyncManager instance;

	/** Users whose profile is being fetched, so that each is asked for once at a time. */
	private final Set<String> pendingContacts = new HashSet<String>();

	public static MessageSyncManager getInstance() {
		if (instance == null) {
			instance = new MessageSyncManager();
		}
		return instance;
	}

	/**
	 * Asks which kinds have items newer than the newest stored one, fetches those kinds, then
	 * broadcasts getnewmessagedone (getnewmessageerror on failure).
	 */
	public void syncNewMessages() {
		InstantDatabase db = InstantDatabase.getInstance();
		ApiClient.getInstance().getNewMessages(db.getLastCommentTime(), db.getLastNoticeTime(),
				db.getLastSysMsgTime(), new RestCallback.OnResponseCallback<JSONArray>() {
					public void onSuccess(JSONArray kinds) {
						for (int i = 0; i < kinds.length(); i++) {
							JSONObject kind = kinds.optJSONObject(i);
							if (kind != null && kind.optInt("count") > 0) {
								fetch(kind.optString("type"));
							}
						}
						InstantBroadcastUtil.sendBroadcast2(BR + "getnewmessagedone", null);
					}

					public void onError(String error) {
						InstantBroadcastUtil.sendBroadcast2(BR + "getnewmessageerror", null);
					}

					public void onCache(JSONArray data) {
					}
				});
	}

	/** A message from or to a user not yet among the contacts: his profile is fetched and kept. */
	public void markReceived(final String userId) {
		if (!pendingContacts.add(userId)) {
			return;
		}
		ApiClient.getInstance().getUser(userId, new RestCallback.OnResponseCallback<JSONObject>() {
			public void onSuccess(JSONObject user) {
				pendingContacts.remove(userId);
				InstantMessageManager.getInstance().saveContact(user);
				InstantBroadcastUtil.sendBroadcast2(BR + "contactinfochange", null);
			}

			public void onError(String error) {
				pendingContacts.remove(userId);
			}

			public void onCache(JSONObject data) {
			}
		});
	}

	public void fetchMessagesAfterReconnect() {
		RainbowManager.getInstance().fetchMessageList(true);
	}

	public void syncUnexpiredSessions() {
		RainbowManager.getInstance().fetchChatOpenList(true);
	}

	/**
	 * Packets of the websocket push channel are not acknowledged: no form of acknowledgement is
	 * known, and that channel is never started (PushManager's client is never created).
	 */
	public void reportPacket(String packetId) {
	}

	public void fetchMyComments() {
		fetch("comment");
	}

	public void fetchMyNotices() {
		fetch("notice");
	}

	public void fetchSysmsgs() {
		fetch("sys_msg");
	}

	/** The first page of one kind of the message centre. */
	void fetch(final String kind) {
		final String action = BR + ("comment".equals(kind) ? "getmycommentlist" : "notice".equals(kind)
				? "getmynoticelist" : "getsysmsglist");
		RestCallback.OnResponseCallback<JSONArray> callback = new RestCallback.OnResponseCallback<JSONArray>() {
			public void onSuccess(JSONArray items) {
				try {
					InstantDatabase db = InstantDatabase.getInstance();
					if ("comment".equals(kind)) {
						db.saveComments(MComment.listFromJson(items));
					} else if ("notice".equals(kind)) {
						db.saveNotices(MNotice.listFromJson(items));
					} else {
						db.saveSysMsgs(MSysmsg.listFromJson(items));
					}
					InstantBroadcastUtil.sendBroadcast2(action + "done", null);
					InstantBroadcastUtil.sendBroadcast2(BR + "conversationchange", null);
				} catch (JSONException e) {
					onError(e.toString());
				}
			}

			public void onError(String error) {
				InstantBroadcastUtil.sendBroadcast2(action + "error", null);
			}

			public void onCache(JSONArray data) {
			}
		};
		if ("comment".equals(kind)) {
			ApiClient.getInstance().getMyComments(1, 20, callback);
		} else if ("notice".equals(kind)) {
			ApiClient.getInstance().getMyNotices(1, 20, callback);
		} else {
			ApiClient.getInstance().getSystemNews(1, 20, callback);
		}
	}
}
