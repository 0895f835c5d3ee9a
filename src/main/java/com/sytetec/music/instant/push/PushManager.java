/*
 * Keeps one WebSocket push connection per process and routes its JSON packets to the database, to
 * broadcasts and to notifications. PushListener receives the socket events and passes each parsed
 * packet to dispatch, which picks a handler by rsp_type; new_msg packets are split again by
 * data.type. The fields context, active, connected, client and handler are shared with
 * PushListener, PushHandler, LoginCallback and the two retry threads. setContext must come before
 * a connection succeeds, because onConnect starts the heartbeat service through context.
 * disconnect clears client and active so that pending retries do not reconnect.
 */
package com.sytetec.music.instant.push;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sytetec.music.App;
import com.sytetec.music.R;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.common.Logger;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.instant.callback.InstantBroadcastUtil;
import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.music.instant.callback.RainbowManager;
import com.sytetec.music.instant.websocket.WebSocketClient;
import com.sytetec.music.model.ChatSession;
import com.sytetec.music.model.MMessage;
import com.sytetec.tools.rest.RestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

	private static final String tag = PushManager.class.getSimpleName();
	Context context;
	/**
	 * A retry thread reconnects only while this is true and client is non-null; disconnect sets it
	 * to false.
	 */
	boolean active = false;
	/**
	 * Set to true by PushListener.onConnect and to false on a socket disconnect or error.
	 */
	boolean connected = false;

	private static PushManager instance;
	WebSocketClient.WebSocketListener listener = new PushListener(this);
	/**
	 * The no-argument Handler constructor binds PushHandler to the Looper of the thread that first
	 * calls getInstance, so that thread must have a Looper.
	 */
	Handler handler = new PushHandler(this);

	/**
	 * Reused across connects: connect clears it and refills it from the API client's default
	 * headers before every handshake.
	 */
	private List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();

	private PushManager() {

	}

	public static PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * The socket in use; connect and both retry threads do nothing while it is null, and
	 * disconnect resets it to null.
	 */
	WebSocketClient client;

	public void setContext(Context a) {
		context = a;
	}

	// 长连接的数据分发
	public void dispatch(String command, JSONObject jso) throws JSONException {
		// Called by PushListener.onMessage with rsp_type and the whole packet; an unknown or null
		// command matches no branch and is dropped. For example, rsp_type deliver_msg goes to
		// handleDeliverMsg, which reads the packet's data array.
		if ("new_msg".equals(command)) {// 通知消息
			handleNotification(jso);
		} else if ("deliver_msg".equals(command)) {// 服务器推送消息
			handleDeliverMsg(jso);
		} else if ("session_status".equals(command)) {// 服务器推送会话状态
			handleSessionStatus(jso);
		} else if ("occupy_login".equals(command)) {// 当前账号在其他设备重新登录
			handleOccupyLogin(jso);
		} else if ("open_msg".equals(command)) {// 服务器推送消息
			handleOpenMsg(jso);
		}
	}

	// 判断长连接websocket通知类型
	public void handleNotification(JSONObject jso) {
		// Only packets with errno 0 are handled, and the type field inside data picks the handler;
		// an unknown type is dropped. A missing errno, data or type throws and is only logged.
		try {
			if (jso == null || jso.getInt("errno") != 0) {
				return;
			}
			JSONObject d = jso.getJSONObject("data");
			String type = d.getString("type");
			if (type.equals("comment")) { // 评论
				handleComment(d);
			} else if (type.equals("notice")) { // 通知
				handleNotice(d);
			} else if (type.equals("sys_msg")) { // 系统消息
				handleSysMsg(d);
			} else if (type.equals("instant_chat")) { // 即时聊天消息
				handleInstantChat(d);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The header list is rebuilt from the API client's current default headers on every call, so
	 * each handshake carries the present values.
	 */
	public void connect() { // 建立长链接
		Logger.logVerbose("client connect", "" + client);
		if (client != null) {
			headers.clear();
			Map<String, String> map = ApiClient.getInstance().getClient()
					.getDefaultHeader().toMap();
			Iterator<Map.Entry<String, String>> iter = map.entrySet()
					.iterator();

			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String val = entry.getValue();
				headers.add(new BasicNameValuePair(key, val));
			}

			client.setExtraHeaders(headers);
			client.connect();
		}
	}

	/**
	 * A second call does nothing because client is already null; clearing active also makes any
	 * pending retry thread skip its reconnect.
	 */
	public void disconnect() { // 关闭长链接
		if (client != null) {
			this.active = false;
			client.disconnect();
			client = null;
		}
	}

	// 处理长连接返回的聊天信息
	public void handleDeliverMsg(JSONObject jso) {
		// Each element of the data array is saved and its conversation updated before any
		// broadcast, so receivers can read the stored message.
		try {
			if (jso == null) {
				return;
			}
			JSONArray msgs = jso.getJSONArray("data");
			if (msgs != null && msgs.length() > 0) {
				for (int i = 0; i < msgs.length(); i++) {
					MMessage m = new MMessage(msgs.getJSONObject(i));
					if (m != null) {
						InstantDatabase.getInstance().saveMessage(m);
						InstantDatabase.getInstance().updateConversation(m);
						// When is_send is 2 the action suffix is the sender id, and when it is 1
						// it is the receiver id. Any other value is saved but not broadcast.
						if (m.getIsSend() == 2) {
							String receiver = m.getSender();
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put("message", m);
							InstantBroadcastUtil.sendBroadcast2(
									"com.sytetec.music.instant.br.wspush.newdelivermsg"
											+ receiver, data);
							InstantBroadcastUtil
									.sendBroadcast2(
											"com.sytetec.music.instant.br.conversationchange",
											null);
						} else if (m.getIsSend() == 1) {
							String sender = m.getReceiver();
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put("message", m);
							InstantBroadcastUtil.sendBroadcast2(
									"com.sytetec.music.instant.br.wspush.newdelivermsg"
											+ sender, data);
							InstantBroadcastUtil
									.sendBroadcast2(
											"com.sytetec.music.instant.br.conversationchange",
											null);
						}
					}
				}
				// Checked once after the loop, so a batch of any size gives a single notification
				// whose template gets the fixed count "1". It is shown only while
				// InstantMessageManager is not ready and a context has been set.
				if (!InstantMessageManager.getInstance().isReady()) {
					if (context != null) {
						com.sytetec.music.api.PushManager.getInstance().showNotification(
								context.getString(
										R.string.notification_newmsg_template,
										"1"), true);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void handleSessionStatus(JSONObject jso) {
		if (jso == null) {
			return;
		}
		try {
			JSONObject data = jso.getJSONObject("data");
			Logger.logError(tag, "wsParseSessionStatus data:" + data.toString());
			if (data != null) {
				ChatSession cs = new ChatSession(data);
				if (cs != null) {
					String seq = InstantDatabase.getInstance().getSeq(
							cs.getOpposite());
					// Only a seq accepted by isSeqNewer is posted to the handler as what 0, which
					// PushHandler applies to the running timer. The database update and both
					// broadcasts below run either way.
					if (InstantDatabase.getInstance()
							.isSeqNewer(seq, cs.getSeq())) {
						Message message = handler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("opposite", cs.getOpposite());
						b.putInt("sessionStatus", cs.getStatus());
						b.putLong("startTime", cs.getStartTime());
						message.setData(b);
						message.what = 0;
						handler.sendMessage(message);
					}
				}

				InstantDatabase.getInstance().updateSession(cs);
				// The general sessionstatuschange broadcast carries opposite in its data; the
				// per-peer broadcast puts the opposite id in its action instead.
				HashMap<String, Object> datas = new HashMap<String, Object>();
				datas.put("opposite", cs.getOpposite());
				datas.put("sessionStatus", cs.getStatus());
				datas.put("startTime", cs.getStartTime());
				InstantBroadcastUtil.sendBroadcast2(
						"com.sytetec.music.instant.br.sessionstatuschange", datas);
				HashMap<String, Object> data_session = new HashMap<String, Object>();
				data_session.put("sessionStatus", cs.getStatus());
				data_session.put("startTime", cs.getStartTime());
				InstantBroadcastUtil.sendBroadcast2(
						"com.sytetec.music.instant.br.wspush.sessionstatus"
								+ cs.getOpposite(), data_session);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both connections are closed before login_ts is read, so a packet without login_ts still
	 * disconnects but sends no broadcast. Unlike LoginCallback, this broadcast carries login_ts.
	 */
	public void handleOccupyLogin(JSONObject jo) { // 该账号在其他设备重新登陆
		if (jo == null) {
			return;
		}
		try {
			JSONObject joo = jo.getJSONObject("data");
			if (joo == null) {
				return;
			}

			getInstance().disconnect();
			RainbowManager.getInstance().disconnect();

			String login_ts = joo.getString("login_ts");

			HashMap<String, Object> datas = new HashMap<String, Object>();
			datas.put("login_ts", login_ts);
			InstantBroadcastUtil.sendBroadcast2(
					"com.sytetec.music.instant.br.wspush.occupylogin", datas);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the top activity of the first running task belongs to this app's package.
	 */
	public boolean isAppForeground() {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		RunningTaskInfo task = am.getRunningTasks(1).get(0);
		ComponentName componentInfo = task.topActivity;
		if (componentInfo.getPackageName().equals(
				App.getApp().getPackageName())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called from PushListener.onConnect after each connect; LoginCallback handles the reply.
	 */
	public void checkLoginOccupied() {
		RestCallback.OnResponseCallback callback = new LoginCallback(this);
		ApiClient.getInstance().occupyLogin(callback);
	}

	/**
	 * content and created_time are required, and url is read only when present. If a required key
	 * is missing, getString throws, and no fetch, broadcast or notification happens.
	 */
	public void handleComment(JSONObject jo) {
		if (jo == null) {
			return;
		}
		try {
			String content = jo.getString("content");
			if (jo.has("url")) {
				jo.getString("url");
			}
			jo.getString("created_time");

			// The comment list is fetched again rather than built from this payload; only content
			// is used, as the notification text.
			MessageSyncManager.getInstance().fetchMyComments();

			InstantBroadcastUtil.sendBroadcast2(
					"com.sytetec.music.instant.br.wspush.newcommentmessage",
					null);

			com.sytetec.music.api.PushManager.getInstance().showNotification(content, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same steps as handleComment, refreshing notices through fetchMyNotices and
	 * broadcasting newnoticemessage.
	 */
	public void handleNotice(JSONObject jo) {
		if (jo == null) {
			return;
		}
		try {
			String content = jo.getString("content");
			if (jo.has("url")) {
				jo.getString("url");
			}
			jo.getString("created_time");

			MessageSyncManager.getInstance().fetchMyNotices();

			InstantBroadcastUtil.sendBroadcast2(
					"com.sytetec.music.instant.br.wspush.newnoticemessage", null);

			com.sytetec.music.api.PushManager.getInstance().showNotification(content, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Follows the same steps as handleComment, refreshing system messages through fetchSysmsgs and
	 * broadcasting newsysmsgmessage.
	 */
	public void handleSysMsg(JSONObject jo) {
		if (jo == null) {
			return;
		}
		try {
			String content = jo.getString("content");
			if (jo.has("url")) {
				jo.getString("url");
			}
			jo.getString("created_time");

			MessageSyncManager.getInstance().fetchSysmsgs();

			InstantBroadcastUtil.sendBroadcast2(
					"com.sytetec.music.instant.br.wspush.newsysmsgmessage", null);

			com.sytetec.music.api.PushManager.getInstance().showNotification(content, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches nothing itself: it broadcasts newinstantchat and notifies only while
	 * InstantMessageManager is not ready. It passes true where the comment, notice and system
	 * handlers pass false.
	 */
	public void handleInstantChat(JSONObject jo) {
		if (jo == null) {
			return;
		}
		try {
			String content = jo.getString("content");
			if (jo.has("url")) {
				jo.getString("url");
			}
			jo.getString("created_time");

			InstantBroadcastUtil.sendBroadcast2(
					"com.sytetec.music.instant.br.wspush.newinstantchat", null);
			if (!InstantMessageManager.getInstance().isReady()) {
				com.sytetec.music.api.PushManager.getInstance().showNotification(content, true);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * data is read as a string and parsed again into its own object. Only msg_type 2 leads to an
	 * ordered broadcast, with msg_id sent as text; for example, msg_id 42 becomes "42".
	 */
	public void handleOpenMsg(JSONObject jo) {
		if (jo == null) {
			return;
		}
		try {
			String data = jo.getString("data");
			JSONObject jod = new JSONObject(data);
			int msgId = jod.getInt("msg_id");
			String opposite = jod.getString("opposite");
			int type = jod.getInt("msg_type");
			if (type == 2) {
				HashMap<String, Object> datas = new HashMap<String, Object>();
				datas.put("msgId", msgId + "");
				datas.put("opposite", opposite);
				InstantBroadcastUtil.sendOrderedBroadcast2(
						"com.sytetec.music.instant.br.wspush.openchatmessage",
						datas);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
