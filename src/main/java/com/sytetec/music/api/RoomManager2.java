/*
 * Routes pushed room events to listeners and builds outgoing room commands. Incoming events arrive
 * through parseRoomMessage as a command number plus a JSON string. Each number selects a handler.
 * If a resolver is held in dispatcher, the handler passes it the raw text and returns its string
 * result. Otherwise the handler parses a few fields, sends a local broadcast and returns null.
 * Outgoing commands are built as small JSON objects keyed by room_id and passed, with a numeric
 * command code and the caller's response handler, to one of two RainbowManager send methods.
 * Callers share one instance from getInstance, so they all see the same dispatcher field.
 */
package com.sytetec.music.api;

import android.text.TextUtils;
import android.util.Log;

import com.sytetec.music.callback.ApiResponseHandler;
import com.sytetec.music.callback.PairResolver;
import com.sytetec.music.instant.callback.InstantBroadcastUtil;
import com.sytetec.music.instant.callback.RainbowManager;
import com.sytetec.music.common.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-room state: each event or command is handled from its arguments alone, and the only
 * mutable fields are the shared instance and the resolver.
 */
public class RoomManager2 {

	private static final String TAG = RoomManager2.class.getSimpleName();
	/**
	 * Created lazily by getInstance on the first call and null until then.
	 */
	static RoomManager2 instance = null;
	/**
	 * When non-null, every handler passes the event's action string and raw payload to its resolve
	 * method and skips the local broadcast entirely.
	 */
	private PairResolver dispatcher = null;

	/**
	 * Creates the manager on the first call and returns that same object on every later call.
	 */
	public static RoomManager2 getInstance() {
		if (instance == null) {
			instance = new RoomManager2();
		}
		return instance;
	}

	/**
	 * Handles event 2001. Without a resolver, it reads room_id and the user's id and first_name,
	 * then broadcasts them under the action suffixed with the room id. A payload with room_id "42"
	 * therefore goes to the action ending in "42" and reaches only listeners registered for that
	 * room. The result stays null on this path.
	 */
	private String handleRecenterRoom(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.recenterroom", responseData).toString();
		} else {

			// A null or empty payload is ignored: nothing is broadcast and null is returned.
			if (!TextUtils.isEmpty(responseData)) {
				try {
					JSONObject jsonObj = new JSONObject(responseData);
					String roomId = jsonObj.getString("room_id");
					// user is read as a string and parsed again into its own object, so the id and
					// first_name lookups run on the nested record. Any missing key throws
					// JSONException, which is caught below, so no partial broadcast is ever sent.
					String user = jsonObj.getString("user");
					JSONObject ux = new JSONObject(user);
					String id = ux.getString("id");
					String fname = ux.getString("first_name");

					// The map uses the key firstName rather than the payload's first_name, so
					// listeners must read the renamed key.
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("id", id);
					hm.put("firstName", fname);
					InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.recenterroom" + roomId, hm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}

	/**
	 * Handles event 2002, a chat message. The broadcast map carries the sender as userId, not id
	 * as in the other user events, together with content, msgType and createdTs, all kept as the
	 * strings read from the payload.
	 */
	private String handleDeliverMessage(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.recdelivermsg", responseData).toString();
		} else {
			if (!TextUtils.isEmpty(responseData)) {
				try {
					JSONObject jsonObj = new JSONObject(responseData);
					String user = jsonObj.getString("user");
					JSONObject ux = new JSONObject(user);
					String id = ux.getString("id");
					String fname = ux.getString("first_name");
					// room_id is read after the user fields here. The order does not change the
					// outcome, since any missing key aborts the whole broadcast.
					String roomId = jsonObj.getString("room_id");
					String content = jsonObj.getString("content");
					String msgType = jsonObj.getString("msg_type");
					String createdTs = jsonObj.getString("created_ts");
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("userId", id);
					hm.put("firstName", fname);
					hm.put("content", content);
					hm.put("msgType", msgType);
					hm.put("createdTs", createdTs);
					InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.recdelivermsg" + roomId, hm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Handles event 2003 by copying every top-level payload field into a map through toMap. It
	 * broadcasts that map on a fixed action with no room suffix, so every listener for that action
	 * receives it whatever room it watches.
	 */
	private String handleVoiceLive(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.recvoicelive", responseData).toString();
		} else {

			if (!TextUtils.isEmpty(responseData)) {
				InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.recvoicelive", toMap(responseData));
			}
		}
		return result;
	}

	/**
	 * Handles event 2004 with the same payload shape as 2001: room_id plus a user record,
	 * rebroadcast as id and firstName on the room-suffixed action.
	 */
	private String handleExitRoom(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.recexitroom", responseData).toString();
		} else {

			if (!TextUtils.isEmpty(responseData)) {
				try {
					JSONObject jsonObj = new JSONObject(responseData);
					String roomId = jsonObj.getString("room_id");
					String user = jsonObj.getString("user");
					JSONObject ux = new JSONObject(user);
					String id = ux.getString("id");
					String fname = ux.getString("first_name");

					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("id", id);
					hm.put("firstName", fname);
					InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.recexitroom" + roomId, hm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}

	/**
	 * Handles event 2005 with the same parsing and room-suffixed broadcast as the exit and
	 * re-enter events; only the action prefix differs.
	 */
	private String handleWaitMicrophone(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.recwaitmicrophone", responseData).toString();
		} else {

			if (!TextUtils.isEmpty(responseData)) {
				try {
					JSONObject jsonObj = new JSONObject(responseData);
					String roomId = jsonObj.getString("room_id");
					String user = jsonObj.getString("user");
					JSONObject ux = new JSONObject(user);
					String id = ux.getString("id");
					String fname = ux.getString("first_name");

					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("id", id);
					hm.put("firstName", fname);
					InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.recwaitmicrophone" + roomId, hm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}

	/**
	 * Handles event 2006. A payload lacking room_id, or whose user lacks first_name, throws inside
	 * the try and produces only a printed stack trace.
	 */
	private String handleKickedRoom(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.reckickedroom", responseData).toString();
		} else {

			if (!TextUtils.isEmpty(responseData)) {
				try {
					JSONObject jsonObj = new JSONObject(responseData);
					String roomId = jsonObj.getString("room_id");
					String user = jsonObj.getString("user");
					JSONObject ux = new JSONObject(user);
					String id = ux.getString("id");
					String fname = ux.getString("first_name");

					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("id", id);
					hm.put("firstName", fname);
					InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.reckickedroom" + roomId, hm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}

	/**
	 * Handles event 2007, reporting the affected user's id and firstName to listeners of that
	 * room.
	 */
	private String handleBanSpeak(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.recbanspeak", responseData).toString();
		} else {

			if (!TextUtils.isEmpty(responseData)) {
				try {
					JSONObject jsonObj = new JSONObject(responseData);
					String roomId = jsonObj.getString("room_id");
					String user = jsonObj.getString("user");
					JSONObject ux = new JSONObject(user);
					String id = ux.getString("id");
					String fname = ux.getString("first_name");

					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("id", id);
					hm.put("firstName", fname);
					InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.recbanspeak" + roomId, hm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}

	/**
	 * Handles event 2008. It is paired with handleCancelGuardian (2009), which sends the same two
	 * fields under a different action prefix.
	 */
	private String handleUpgradeGuardian(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.recupgradeguardian", responseData).toString();
		} else {

			if (!TextUtils.isEmpty(responseData)) {
				try {
					JSONObject jsonObj = new JSONObject(responseData);
					String roomId = jsonObj.getString("room_id");
					String user = jsonObj.getString("user");
					JSONObject ux = new JSONObject(user);
					String id = ux.getString("id");
					String fname = ux.getString("first_name");

					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("id", id);
					hm.put("firstName", fname);
					InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.recupgradeguardian" + roomId, hm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}

	/**
	 * Handles event 2009, mirroring 2008 field for field.
	 */
	private String handleCancelGuardian(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.reccancelguardian", responseData).toString();
		} else {

			if (!TextUtils.isEmpty(responseData)) {
				try {
					JSONObject jsonObj = new JSONObject(responseData);
					String roomId = jsonObj.getString("room_id");
					String user = jsonObj.getString("user");
					JSONObject ux = new JSONObject(user);
					String id = ux.getString("id");
					String fname = ux.getString("first_name");

					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("id", id);
					hm.put("firstName", fname);
					InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.reccancelguardian" + roomId, hm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}

	/**
	 * Handles event 2010. Unlike the other user events, it broadcasts on a fixed action and puts
	 * room_id into the map instead. A listener must compare that value itself to ignore other
	 * rooms.
	 */
	private String handleHangUp(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.rechangup", responseData).toString();
		} else {

			if (!TextUtils.isEmpty(responseData)) {
				try {
					JSONObject jsonObj = new JSONObject(responseData);
					String roomId = jsonObj.getString("room_id");
					String user = jsonObj.getString("user");
					JSONObject ux = new JSONObject(user);
					String id = ux.getString("id");
					String fname = ux.getString("first_name");

					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("room_id", roomId);
					hm.put("id", id);
					hm.put("firstName", fname);
					InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.rechangup", hm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}

	/**
	 * Handles event 2011 on a fixed action. The user value is passed on as its raw JSON string
	 * rather than split into id and name, leaving that parsing to the receiver.
	 */
	private String handleConnectLine(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.recconnectline", responseData).toString();
		} else {

			if (!TextUtils.isEmpty(responseData)) {
				try {
					JSONObject jsonObj = new JSONObject(responseData);
					String roomId = jsonObj.getString("room_id");
					String user = jsonObj.getString("user");

					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("room_id", roomId);
					hm.put("user", user);
					InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.recconnectline", hm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}

	/**
	 * Handles event 2012: room_id only selects the action suffix, and the map holds just the
	 * unparsed user string.
	 */
	private String handleNextOne(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.recnextone", responseData).toString();
		} else {

			if (!TextUtils.isEmpty(responseData)) {
				try {
					JSONObject jsonObj = new JSONObject(responseData);
					String roomId = jsonObj.getString("room_id");
					String user = jsonObj.getString("user");

					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("user", user);
					InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.recnextone" + roomId, hm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}

	/**
	 * Handles event 2013 like 2003, flattening the whole payload through toMap onto a fixed
	 * action.
	 */
	private String handleStopLive(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.recstoplive", responseData).toString();
		} else {
			if (!TextUtils.isEmpty(responseData)) {
				InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.recstoplive", toMap(responseData));
			}
		}
		return result;
	}

	/**
	 * Handles event 2021, sending the unparsed user string on the room-suffixed action, as 2012
	 * does.
	 */
	private String handleMicTop(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.recmictop", responseData).toString();
		} else {

			if (!TextUtils.isEmpty(responseData)) {
				try {
					JSONObject jsonObj = new JSONObject(responseData);
					String roomId = jsonObj.getString("room_id");
					String user = jsonObj.getString("user");

					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("user", user);
					InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.recmictop" + roomId, hm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}

	/**
	 * Handles event 2024. The entire payload text is forwarded under the single key data, and
	 * room_id is read only to pick the action. For example, {"room_id":"7",...} goes to the action
	 * ending in "7", and the receiver parses the full JSON itself.
	 */
	private String handleGroupGift(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.groupgift", responseData).toString();
		} else {
			if (!TextUtils.isEmpty(responseData)) {
				try {
					JSONObject jo;
					jo = new JSONObject(responseData);
					String groupId = jo.getString("room_id");
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("data", responseData);
					InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.groupgift" + groupId, hm);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		return result;
	}

	/**
	 * Handles event 2017 with the same room_id plus user record parsing as 2004 and 2005.
	 */
	private String handleMicCancel(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.miccancel", responseData).toString();
		} else {

			if (!TextUtils.isEmpty(responseData)) {
				try {
					JSONObject jsonObj = new JSONObject(responseData);
					String roomId = jsonObj.getString("room_id");
					String user = jsonObj.getString("user");
					JSONObject ux = new JSONObject(user);
					String id = ux.getString("id");
					String fname = ux.getString("first_name");

					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("id", id);
					hm.put("firstName", fname);
					InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.miccancel" + roomId, hm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}

	/**
	 * Handles event 2025, forwarding only the notice text to the room. A payload without notice is
	 * dropped through the caught JSONException.
	 */
	private String handleChangeNotice(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.changenotice", responseData).toString();
		} else {

			if (!TextUtils.isEmpty(responseData)) {
				try {
					JSONObject jsonObj = new JSONObject(responseData);
					String roomId = jsonObj.getString("room_id");
					String notice = jsonObj.getString("notice");

					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("notice", notice);
					InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.changenotice" + roomId, hm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}

	/**
	 * Handles event 2026. The map is left empty because the room-suffixed action alone carries the
	 * event, so a payload needs only room_id.
	 */
	private String handleAnchorOnline(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.anchoronline", responseData).toString();
		} else {

			if (!TextUtils.isEmpty(responseData)) {

				try {
					JSONObject jsonObj = new JSONObject(responseData);
					String roomId = jsonObj.getString("room_id");
					HashMap<String, Object> hm = new HashMap<String, Object>();
					InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.anchoronline" + roomId, hm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}

	/**
	 * Handles event 2027, the counterpart of 2026, with the same empty map and room-suffixed
	 * action.
	 */
	private String handleAnchorOffline(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.anchoroffline", responseData).toString();
		} else {

			if (!TextUtils.isEmpty(responseData)) {

				try {
					JSONObject jsonObj = new JSONObject(responseData);
					String roomId = jsonObj.getString("room_id");
					HashMap<String, Object> hm = new HashMap<String, Object>();
					InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.anchoroffline" + roomId, hm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}

	/**
	 * Handles event 2022 on a fixed action, passing the room id as roomId, in camel case unlike
	 * the room_id key used by the hang-up event.
	 */
	private String handleUpdatePlaylist(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.updateplaylist", responseData).toString();
		} else {
			if (!TextUtils.isEmpty(responseData)) {
				try {
					JSONObject jo = new JSONObject(responseData);
					String roomId = jo.getString("room_id");
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("roomId", roomId);
					InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.updateplaylist", hm);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Handles event 2023, flattening the payload via toMap so that all its fields reach listeners
	 * as strings on a fixed action.
	 */
	private String handleOpPlaylist(String responseData) {
		String result = null;
		if (dispatcher != null) {
			result = dispatcher.resolve("com.sytetec.music.br.opplaylist", responseData).toString();
		} else {
			if (!TextUtils.isEmpty(responseData)) {
				InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.br.opplaylist", toMap(responseData));
			}
		}
		return result;
	}

	// dispatches a pushed room message by its command number
	public String parseRoomMessage(int tag, String responseData) {
		// Logs every incoming event with its full payload at debug level before dispatch.
		Logger.logDebug(TAG, "parseRoomMessage--->msgType:" + tag + " responseData:" + responseData);
		// Event numbers are checked one at a time. The handled codes are 2001–2013, 2017 and
		// 2021–2027, tested in no numeric order, and each returns its handler's result. Any other
		// code, such as 2014, falls through to null without reading the payload.
		if (2001 == tag) {

			return handleRecenterRoom(responseData);

		} else if (2002 == tag) {

			return handleDeliverMessage(responseData);
		} else if (2003 == tag) {
			return handleVoiceLive(responseData);
		} else if (2004 == tag) {

			return handleExitRoom(responseData);
		} else if (2005 == tag) {

			return handleWaitMicrophone(responseData);
		} else if (2006 == tag) {

			return handleKickedRoom(responseData);
		} else if (2007 == tag) {

			return handleBanSpeak(responseData);
		} else if (2008 == tag) {

			return handleUpgradeGuardian(responseData);
		} else if (2009 == tag) {

			return handleCancelGuardian(responseData);
		} else if (2010 == tag) {

			return handleHangUp(responseData);
		} else if (2011 == tag) {

			return handleConnectLine(responseData);
		} else if (2012 == tag) {

			return handleNextOne(responseData);
		} else if (2013 == tag) {

			return handleStopLive(responseData);
		} else if (2022 == tag) {

			return handleUpdatePlaylist(responseData);
		} else if (2023 == tag) {

			return handleOpPlaylist(responseData);
		} else if (2021 == tag) {

			return handleMicTop(responseData);
		} else if (2024 == tag) {

			return handleGroupGift(responseData);
		} else if (2017 == tag) {

			return handleMicCancel(responseData);
		} else if (2025 == tag) {

			return handleChangeNotice(responseData);
		} else if (2026 == tag) {

			return handleAnchorOnline(responseData);
		} else if (2027 == tag) {

			return handleAnchorOffline(responseData);
		} else {
			return null;
		}

	}

	/**
	 * Flattens one level of a JSON object into a map. Each top-level value is read with getString,
	 * so it is stored as text: a value of 1 becomes "1", and a nested object becomes its JSON
	 * text. Text that fails to parse is logged and yields an empty map, so the result is never
	 * null.
	 */
	@SuppressWarnings("unchecked")
	HashMap<String, Object> toMap(String strMap) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject json = null;

		try {
			json = new JSONObject(strMap);
			if (json != null) {
				Iterator<String> kit = json.keys();
				while (kit.hasNext()) {
					String k = kit.next();
					// The inner try means one unreadable value is logged and skipped, without
					// discarding the keys already copied or those still to come.
					try {
						Object v = (Object) json.getString(k);
						map.put(k, v);
					} catch (JSONException e) {
						Log.e("parseIntent", e.getMessage(), e);
					}
				}
				return map;
			}

			return map;
		} catch (JSONException e1) {
			Log.e("parseIntent", e1.getMessage(), e1);
		}

		return map;
	}

	/**
	 * An inner (non-static) class whose toString returns null; creating one needs an enclosing
	 * manager object.
	 */
	public class EmptyPayload {
		@Override
		public String toString() {
			return null;
		}
	}

	/**
	 * Serialises data and hands it, with the command code, to RainbowManager's sendLeastOnes. The
	 * handler is passed through unchanged, so any response reaches the caller from there.
	 */
	void sendRequest(int msgType, JSONObject data, ApiResponseHandler handler) {
		RainbowManager.getInstance().sendLeastOnes(msgType, data.toString(), handler);
	}

	/**
	 * Same as sendRequest but through sendOnlyOnes. It is used here for notices (1002), gifts
	 * (1004), settling (1005), closing (1014), chat messages (1015) and playback progress (1031).
	 */
	void sendRequestAsync(int msgType, JSONObject data, ApiResponseHandler handler) {
		RainbowManager.getInstance().sendOnlyOnes(msgType, data.toString(), handler);
	}

	/**
	 * Sends command 1001 with whichever of room_id and room_no is non-empty. With both empty, the
	 * request still goes out carrying an empty object.
	 */
	public void sendJoinRoom(String roomId, String roomNo, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		// Any exception while building or sending is printed and swallowed here, as in every send
		// method below, so such a failure does not propagate to the caller.
		try {
			if (!TextUtils.isEmpty(roomId))
				data.put("room_id", roomId);
			if (!TextUtils.isEmpty(roomNo))
				data.put("room_no", roomNo);
			sendRequest(1001, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Command 1003 carries only room_id, which is added even when empty.
	 */
	public void sendRoomStatus(String roomId, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", roomId);
			sendRequest(1003, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Command 1002; notice_fans is stored as a JSON boolean, not a string.
	 */
	public void sendNotice(String groupId, boolean noticeFans, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", groupId);
			data.put("notice_fans", noticeFans);
			sendRequestAsync(1002, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The user-targeted moderation commands share one payload of room_id and user_id and differ
	 * only in code: set admin 1007, ban 1008, kick 1009 and mute 1010.
	 */
	public void sendSetAdmin(String groupId, String userId, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", groupId);
			data.put("user_id", userId);
			sendRequest(1007, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendBanUser(String groupId, String userId, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", groupId);
			data.put("user_id", userId);
			sendRequest(1008, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendKickUser(String groupId, String userId, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", groupId);
			data.put("user_id", userId);
			sendRequest(1009, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendMuteUser(String groupId, String userId, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", groupId);
			data.put("user_id", userId);
			sendRequest(1010, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * End (1006), reset (1017) and lock (1019) each send just room_id through sendRequest.
	 */
	public void sendRoomEnd(String groupId, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", groupId);
			sendRequest(1006, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendRoomReset(String groupId, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", groupId);
			sendRequest(1017, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Settling and closing (1014) are the only commands carrying just room_id that go through
	 * sendRequestAsync.
	 */
	public void sendRoomSettle(String groupId, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", groupId);
			sendRequestAsync(1005, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendRoomLock(String groupId, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", groupId);
			sendRequest(1019, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The array is embedded as a JSON array under songs, not as a string, so its items go out with
	 * their own types.
	 */
	public void sendPlaylist(String groupId, JSONArray array, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", groupId);
			data.put("songs", array);
			sendRequest(1018, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The microphone and speaking commands reuse the room_id and user_id shape: accept 1012,
	 * invite 1013 and permit 1016.
	 */
	public void sendMicAccept(String groupId, String userId, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", groupId);
			data.put("user_id", userId);
			sendRequest(1012, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendInviteMic(String groupId, String userId, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", groupId);
			data.put("user_id", userId);
			sendRequest(1013, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendSpeakPermit(String groupId, String userId, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", groupId);
			data.put("user_id", userId);
			sendRequest(1016, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * msg_type is sent as a number here, whereas incoming 2002 events read msg_type back with
	 * getString and pass it on as a string.
	 */
	public void sendRoomMessage(String roomId, String content, int msgType, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", roomId);
			data.put("content", content);
			data.put("msg_type", msgType);
			sendRequestAsync(1015, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start (1020), resume (1021) and pause (1027) each send only room_id through sendRequest.
	 */
	public void sendRoomStart(String roomId, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", roomId);
			sendRequest(1020, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendRoomResume(String roomId, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", roomId);
			sendRequest(1021, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendRoomPause(String roomId, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", roomId);
			sendRequest(1027, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendRoomClose(String roomId, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", roomId);
			sendRequestAsync(1014, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Command 1031. put widens elapsedTime to a double, and a NaN or infinite value makes put
	 * throw JSONException. That exception is caught below, so nothing is sent.
	 */
	public void sendPlaybackProgress(String roomId, int operation, String current, float elapsedTime,
			ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", roomId);
			data.put("operation", operation);
			data.put("current", current);
			data.put("elapsed_time", elapsedTime);
			sendRequestAsync(1031, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Command 1004 names the recipient in user_id, the gift_id and a count in number. The count is
	 * not range-checked, so zero or negative values go out as given.
	 */
	public void sendGift(String roomId, String userId, String giftId, int number, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", roomId);
			data.put("user_id", userId);
			data.put("gift_id", giftId);
			data.put("number", number);
			sendRequestAsync(1004, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Command 1032 carries only room_id and user_id, with no field naming a particular operation.
	 */
	public void sendGuardianOp(String groupId, String userId, ApiResponseHandler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("room_id", groupId);
			data.put("user_id", userId);
			sendRequest(1032, data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
