/*
 * Keeps one RainbowClient connection, sends typed JSON requests over it, and routes incoming
 * pushes to database updates and app broadcasts. Outgoing calls build a JSON body, choose a
 * two-byte message type and a QoS level through sendOnlyOnes or sendLeastOnes, and pass a
 * RequestCallback subclass that handles the reply. Incoming pushes arrive through
 * onRainbowMessage, which hands them to dispatchPush and one handler per push type; session timer
 * updates are posted to PushHandler. connect must run before any send has an effect, and the
 * enabled flag decides whether disconnect and error callbacks reconnect.
 */
package com.sytetec.music.instant.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sytetec.music.App;
import com.sytetec.music.R;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.LogWriter;
import com.sytetec.music.api.OnlineParamsManager;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.api.RoomManager2;
import com.sytetec.music.common.Logger;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.instant.push.PushManager;
import com.sytetec.music.model.ChatSession;
import com.sytetec.music.model.MMessage;
import com.sytetec.rainbow.RainbowClient;
import com.sytetec.rainbow.listener.ClientListener;
import com.sytetec.rainbow.net.RainbowCallbackBase;
import com.sytetec.rainbow.protocol.Protocol.QosLevel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RainbowManager implements ClientListener {

	/**
	 * Log tag shared with the request callbacks in this package.
	 */
	static final String TAG = RainbowManager.class.getSimpleName();

	/**
	 * Created lazily by getInstance.
	 */
	static RainbowManager instance = null;

	private RainbowClient connection;

	/**
	 * Passed to the builder's setRetries in connect.
	 */
	private int timeoutMillis = 10000;

	/**
	 * Set by connect, reconnect and setEnabled, and cleared by disconnect. While it is false,
	 * onRainbowDisconnect and onRainbowConnectionError do not reconnect.
	 */
	private boolean enabled = false;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static RainbowManager getInstance() {
		if (instance == null) {
			instance = new RainbowManager();
		}
		return instance;
	}

	/**
	 * Built by the no-argument Handler constructor while the instance is being created, so it runs
	 * on the Looper of the thread that first calls getInstance.
	 */
	Handler handler = new PushHandler(this);

	/**
	 * Push types 14 to 18 go to local handlers, each of which returns null. Every other type goes
	 * to RoomManager2.parseRoomMessage. Whatever string results is handed back to the client
	 * through onRainbowMessage.
	 */
	private String dispatchPush(int msgType, String response) {
		String res = null;
		if (14 == msgType) {
			// 账号被挤下线 需要重新登录
			res = handleOccupyLogin(response);
		} else if (15 == msgType) {
			// 会话状态变化
			res = handleSessionStatus(response);
		} else if (16 == msgType) {
			// notice & comment 等消息
			res = handleNewMsg(response);
		} else if (17 == msgType) {
			// 消息推送 聊天
			res = handleDeliverMsg(response);
		} else if (18 == msgType) {
			// 阅后即焚
			res = handleOpenMsg(response);
		}else{
			res  = RoomManager2.getInstance().parseRoomMessage(msgType, response);
		}
		return res;
	}

	/**
	 * The connection is reset before login_ts is read. A payload without login_ts therefore still
	 * resets the link, but it throws before the occupylogin broadcast, which is then skipped.
	 */
	private String handleOccupyLogin(String response) {
		Logger.logDebug(TAG, "rainbowParsePushOccupyLogin--->responseData:" + response);
		
		try {
			JSONObject object = new JSONObject(response);
			if (object != null) {
				connection.reset();
				String login_ts = object.getString("login_ts");
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("login_ts", login_ts);
				InstantBroadcastUtil
						.sendBroadcast2(
								"com.sytetec.music.instant.br.wspush.occupylogin",
								map);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Every parsed push is persisted and sent as two broadcasts, one general and one whose action
	 * ends with the opposite id. Only the timer update posted to PushHandler depends on
	 * InstantDatabase.isSeqNewer comparing the stored seq with the pushed one.
	 */
	private String handleSessionStatus(String response) {
		
		Logger.logDebug(TAG, "rainbowParsePushSessionStatus--->responseData:" + response);
		try {
			JSONObject object = new JSONObject(response);
			if (object != null) {
				ChatSession session = new ChatSession(object);
				if(session!=null){
					String mseq = InstantDatabase.getInstance().getSeq(
							session.getOpposite());
					// 只有较新的状态才更新倒计时
					if (InstantDatabase.getInstance().isSeqNewer(
							mseq, session.getSeq())) {
						// what 0 is the only case PushHandler handles, and these Bundle keys must
						// match the ones it reads.
						Message msg = handler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("opposite", session.getOpposite());
						b.putInt("sessionStatus", session.getStatus());
						b.putLong("startTime", session.getStartTime());
						msg.setData(b);
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}
				
				InstantDatabase.getInstance().updateSession(session);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("opposite", session.getOpposite());
				map.put("sessionStatus", session.getStatus());
				map.put("startTime", session.getStartTime());
				InstantBroadcastUtil.sendBroadcast2(
						"com.sytetec.music.instant.br.sessionstatuschange", map);
				map = new HashMap<String, Object>();				
				map.put("sessionStatus", session.getStatus());
				map.put("startTime", session.getStartTime());
				InstantBroadcastUtil.sendBroadcast2(
						"com.sytetec.music.instant.br.wspush.sessionstatus"
								+ session.getOpposite(), map);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The type field selects a PushManager handler. Unknown types are ignored, and a missing type
	 * field throws and is caught.
	 */
	private String handleNewMsg(String response) {

		// 统一消息：通知&评论
		Logger.logDebug(TAG, "rainbowParsePushNewMsg--->responseData:" + response);
		try {
			JSONObject json = new JSONObject(response);
			String type = json.getString("type");
			if (type.equals("comment")) {
				PushManager.getInstance().handleComment(json);
			} else if (type.equals("notice")) {
				PushManager.getInstance().handleNotice(json);
			} else if (type.equals("sys_msg")) {
				PushManager.getInstance().handleSysMsg(json);
			} else if (type.equals("instant_chat")) {
				PushManager.getInstance().handleInstantChat(json);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each array element is saved and folded into its conversation before its broadcasts go out.
	 * isSend 2 keys the per-chat broadcast by sender and isSend 1 by receiver; any other value is
	 * stored without a broadcast.
	 */
	private String handleDeliverMsg(String response) {
		Logger.logDebug(TAG, "rainbowParsePushDeliverMsg--->responseData:" + response);		
		try {
			JSONArray json = new JSONArray(response);
			if (json != null && json.length() > 0) {
				for (int i = 0; i < json.length(); i++) {
					MMessage mMessage = new MMessage(json.getJSONObject(i));
					if (mMessage != null) {
						InstantDatabase.getInstance().saveMessage(
								mMessage);
						InstantDatabase.getInstance().updateConversation(
								mMessage);
						// 接收到的消息
						if (mMessage.getIsSend() == 2) {
							String uuid = mMessage.getSender();
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("message", mMessage);

							InstantBroadcastUtil.sendBroadcast2(
									"com.sytetec.music.instant.br.wspush.newdelivermsg"
											+ uuid, map);

							InstantBroadcastUtil.sendBroadcast2(
									"com.sytetec.music.instant.br.conversationchange",
									null);
						} else if (mMessage.getIsSend() == 1) {
							// 同步发送端
							String uuid = mMessage.getReceiver();
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("message", mMessage);

							InstantBroadcastUtil.sendBroadcast2(
									"com.sytetec.music.instant.br.wspush.newdelivermsg"
											+ uuid, map);

							InstantBroadcastUtil.sendBroadcast2(
									"com.sytetec.music.instant.br.conversationchange",
									null);
						}						
					}
				}

				// Runs once per non-empty push, after the loop, and passes the literal count "1"
				// to the template whatever the array length was. It is skipped while
				// InstantMessageManager reports ready or while App has no instance.
				if (!InstantMessageManager.getInstance().isReady()&&App.getApp()!=null) {
					com.sytetec.music.api.PushManager
							.getInstance()
							.showNotification(
									App.getApp().getString(
											R.string.notification_newmsg_template,
											"1"), true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Starts from the API client's default headers and adds the OS info and device id. reconnect
	 * calls it again to set the headers anew.
	 */
	private Map<String, String> getDefaultHeaders() {
		Map<String, String> map = ApiClient.getInstance().getClient()
				.getDefaultHeader().toMap();
		map.put("X-CLIENT-OS", App.getApp().getDeviceInfo());
		map.put("X-DEVICEID", App.getApp().getDeviceId_2());
		return map;
	}

	/**
	 * Only msg_type 2 produces a broadcast, and it is sent as an ordered broadcast. msg_id is read
	 * as an int and passed on as a string; a non-numeric id makes getInt throw, and the push is
	 * dropped.
	 */
	private String handleOpenMsg(String response) {
		// 聊天内容已被对方阅读

		Logger.logDebug(TAG, "rainbowParsePushOpenMsg--->responseData:" + response);
		
		try {
			JSONObject json = new JSONObject(response);
			int msgId = json.getInt("msg_id");
			String uuid = json.getString("opposite");
			int msgType = json.getInt("msg_type");
			if (msgType == 2) {

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("msgId", msgId + "");
				map.put("opposite", uuid);
				InstantBroadcastUtil.sendOrderedBroadcast2(
						"com.sytetec.music.instant.br.wspush.openchatmessage", map);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Logs the type to both logcat and LogWriter, then returns dispatchPush's result to the
	 * client.
	 */
	@Override
	public String onRainbowMessage(int msgType, String responseData) {

		Logger.logDebug(TAG, "onRainbowMessage--->msgType:" + msgType);
		LogWriter.getInstance().log("onRainbowMessage--->msgType:" + msgType);		
		return dispatchPush(msgType, responseData);
	}

	/**
	 * onError and onTimeoutResult both end in onTimeout, so subclasses treat transport errors and
	 * timeouts the same way, while onResponse forwards to onSuccess. Being an inner class, each
	 * instance needs an enclosing RainbowManager, which subclasses supply through outer.super().
	 */
	public abstract class RequestCallback implements RainbowCallbackBase {

		public abstract void onTimeout();

		@Override
		public void onError(RainbowCallbackBase.RequestError error) {
			onTimeout();
		}

		public abstract void onSuccess(String responseData);

		@Override
		public void onTimeoutResult() {
			onTimeout();
		}

		@Override
		public void onResponse(String responseData) {
			onSuccess(responseData);
		}
	}

	/**
	 * Sends with QOS_LEAST_ONES, and null or empty data becomes "{}". Before connect has run, the
	 * request is dropped and the callback is never called.
	 */
	public void sendLeastOnes(int msgType, String data,
			RainbowCallbackBase callback) {
		Logger.logError(TAG, "sendLeastOnes----->>>msgType:" + msgType
				+ " data:" + data);
		if (connection != null) {
			if (!TextUtils.isEmpty(data)) {
				connection.send(encodeMsgType(msgType), data.getBytes(),
						QosLevel.QOS_LEAST_ONES, callback);
			} else {
				connection.send(encodeMsgType(msgType), new String("{}")
						.getBytes(), QosLevel.QOS_LEAST_ONES, callback);
			}
		}
	}

	/**
	 * The message is cached before sending so that SendMessageCallback can clear it later.
	 * msg_type and session_status go as strings. Type 0 sends text content, types 2 and 3 send
	 * image content when an image is attached, and other types send no content key. The request
	 * goes out as push type 3.
	 */
	public void sendMessage(MMessage mMessage, int session_status) {

		// 保存一份本地缓存
		MessageCache.getInstance().putMessage(mMessage);

		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("opposite", mMessage.getReceiver());
			jsonObject.put("msg_type", mMessage.getType() + "");
			jsonObject.put("session_status", session_status+"");			
			switch (mMessage.getType()) {
			case 0:
				jsonObject.put("content", mMessage.getContent());
				break;
			case 2:
			case 3:
				if (mMessage.getImage() != null) {
					jsonObject.put("content", mMessage.getImage().getContent());
				}
				break;
			default:
				break;
			}

			sendOnlyOnes(3,
					jsonObject.toString(), new SendMessageCallback(this,this, mMessage));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks, on type 0, for messages newer than the last stored message time, sent as a string.
	 * MessageListCallback saves the reply and picks its broadcast by isReconnect.
	 */
	public void fetchMessageList(boolean isReconnect) {

		String latestTime = InstantDatabase.getInstance()
				.getLastMessageTime()
				+ "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("latest_time", latestTime);
			sendOnlyOnes(0,
					jsonObject.toString(), new MessageListCallback(this,this, isReconnect));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a JSON object whose errno is not 0 counts as an error. An array reply fails to parse as
	 * an object and yields false, so "[]" gives false, {"errno":0} gives false and {"errno":5}
	 * gives true.
	 */
	public boolean isErrorResponse(String response) {
		try {
			JSONObject responseJsonobject = new JSONObject(response);
			if (responseJsonobject.has("errno")
					&& responseJsonobject.getInt("errno") != 0) {
				return true;
			}
			return false;
		} catch (Exception e) {
		}
		return false;
	}

	// 消息类型编码为两个字节，高位在前
	public byte[] encodeMsgType(int msgType) {
		// Only the low 16 bits are kept, high byte first: 300 (0x012C) becomes {0x01, 0x2C}, while
		// 0x10003 becomes {0x00, 0x03}.
		return new byte[] { (byte) ((msgType & 0xFF00) >> 8),
				(byte) (msgType & 0xFF) };
	}

	/**
	 * Each call builds a new client with this object as its listener and replaces the stored
	 * reference. It also sets enabled, so later drops trigger reconnects.
	 */
	public void connect() {
		enabled = true;
		connection = new RainbowClient.Builder()
				.setListener(this)
				.setEnabled(false)
				.setToken(
						OnlineParamsManager.getInstance().getRainbowHost())
				.setRetries(timeoutMillis).build();
		connection.setRunning(App.getApp().getApplicationDebug());
		connection.setHeaders(getDefaultHeaders());
		connection.connect();
	}

	/**
	 * Reconnects only when enabled, the network is up and the client reports that it is not
	 * connected. Thread.sleep first blocks the calling thread for 2 seconds, and an interrupt
	 * during that wait skips the reconnect.
	 */
	@Override
	public void onRainbowDisconnect(int code, String reason) {

		LogWriter.getInstance().log("onRainbowDisconnect code:" + code	+ " reason:" + reason);
		if (enabled && NetworkUtil.isNetworkAvailable()&& !connection.isConnected()) {
			// 等2秒再重连
			try {
				Thread.sleep(2000);
				reconnect();
				LogWriter.getInstance().log("onRainbowDisconnect try connect");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Same as sendLeastOnes, but with QOS_ONLY_ONES.
	 */
	public void sendOnlyOnes(int msgType, String data,
			RainbowCallbackBase callback) {
		Logger.logError(TAG, "sendOnlyOnes----->>>msgType:" + msgType
				+ " data:" + data);
		if (connection != null) {
			if (!TextUtils.isEmpty(data)) {
				connection.send(encodeMsgType(msgType), data.getBytes(),
						QosLevel.QOS_ONLY_ONES, callback);
			} else {
				connection.send(encodeMsgType(msgType), new String("{}")
						.getBytes(), QosLevel.QOS_ONLY_ONES, callback);
			}
		}
	}

	/**
	 * Follows the same reconnect rule, with the same blocking 2-second wait, as
	 * onRainbowDisconnect.
	 */
	@Override
	public void onRainbowConnectionError(String message) {

		LogWriter.getInstance().log("onRainbowConnectionError message:" + message);
		if (enabled && NetworkUtil.isNetworkAvailable()&& !connection.isConnected()) {
			// 等2秒再重连
			try {
				Thread.sleep(2000);
				reconnect();
				LogWriter.getInstance().log("onRainbowConnectionError try connect");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		
	}
	
	/**
	 * Sends type 10 with a null body, so "{}" goes out; the reply goes to SessionListCallback.
	 */
	public void fetchChatOpenList(boolean isReconnect) {

		sendLeastOnes(10,
				null, new SessionListCallback(this,this, isReconnect));

	}
	
	/**
	 * Runs after each successful connect. The login check comes first, then InstantMessageManager
	 * is reset, then the message list and open list are fetched with isReconnect true, and the
	 * room is rejoined last.
	 */
	@Override
	public void onRainbowConnect() {
		PushManager.getInstance().checkLoginOccupied();
		InstantMessageManager.getInstance().reset();
		fetchMessageList(true);
		fetchChatOpenList(true);
		RoomManager.getInstance().rejoinRoom();
		LogWriter.getInstance().log("onRainbowConnect is connected");
	}
	
	/**
	 * Sends type 9 only while the database still holds unread messages from uuid.
	 */
	public void reportHadRead(String uuid) {

		if (InstantDatabase.getInstance().hasUnreadMessages(uuid)) {
			JSONObject json = new JSONObject();
			try {
				json.put("opposite", uuid);
				sendOnlyOnes(9,
						json.toString(), new ReportHadReadCallback(this,this, uuid));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	
	/**
	 * Sends type 13 with a null body, which goes out as "{}".
	 */
	public void fetchBlockUserList() {

		sendLeastOnes(13, null,
				new BlockUserListCallback(this,this));
	}
	
	/**
	 * Sends type 11 with the opposite id; BlockUserCallback keeps the uuid for its reply.
	 */
	public void blockUser(String uuid) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("opposite", uuid);
			sendLeastOnes(11,
					jsonObject.toString(), new BlockUserCallback(this,this, uuid));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the same body as fetchMessageList, but on type 1 with NewMessageCheckCallback.
	 */
	public void fetchLatestMessages() {

		String latestTime = InstantDatabase.getInstance()
				.getLastMessageTime()
				+ "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("latest_time", latestTime);
			sendOnlyOnes(1,
					jsonObject.toString(), new NewMessageCheckCallback(this,this));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Sends type 12 with the opposite id; UnblockUserCallback keeps the uuid for its reply.
	 */
	public void unblockUser(String uuid) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("opposite", uuid);
			sendLeastOnes(12,
					jsonObject.toString(), new UnblockUserCallback(this,this, uuid));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sending is skipped only when the database returns a non-null empty array. Otherwise the ids
	 * go out as msg_ids on type 7, and ChatOpenListCallback deletes the opened ones locally.
	 */
	public void reportMessagesRead() {

		JSONArray msgIds = InstantDatabase
				.getInstance().getImageMessageIds();
		if (msgIds != null && msgIds.length() == 0) {

		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("msg_ids", msgIds);
				sendOnlyOnes(7,
						json.toString(), new ChatOpenListCallback(this,this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends type 6 with msg_id; the reply broadcasts use OpenChatCallback's action names with
	 * msgId appended.
	 */
	public void recallMessage(final String msgId) {

		JSONObject json = new JSONObject();
		try {
			json.put("msg_id", msgId);
			sendOnlyOnes(6, json
					.toString(), new OpenChatCallback(this,this, msgId));
		} catch (Exception e) {
			e.printStackTrace();			
		}
	}
	
	@Override
	public void onRainbowLog(String message) {
		LogWriter.getInstance().log("onRainbowLog >>> "+ message);
	}
	
	/**
	 * Returns false when connect has never run.
	 */
	public boolean isConnected(){
		return connection!=null?connection.isConnected():false;
	}
	
	/**
	 * Refreshes the headers and closes the current client. With no connection or no network
	 * nothing happens, and enabled is left as it was.
	 */
	public void reconnect() {
		if (connection != null && NetworkUtil.isNetworkAvailable()) {
			enabled = true;
			connection.setHeaders(getDefaultHeaders());
			connection.close();
			LogWriter.getInstance().log("rainbowmanager try connect");
		}		
	}
	
	/**
	 * enabled is cleared before the reset, so a disconnect or error callback that follows does not
	 * reconnect.
	 */
	public void disconnect() {
		enabled = false;
		if (connection != null) {
			connection.reset();
			LogWriter.getInstance().log("rainbowmanager try disconnect");
		}
	}
}
