/*
 * Wraps the REST client behind a lazily created singleton and turns each user action into a call
 * on ApiClient's singleton. Reads go through getTasks, getTaskByKey and checkIn. Every share,
 * check-in, photo and subscribe event goes through postEvent with a fixed event type string.
 * Results come back only through the caller's callback, and the class keeps no state besides its
 * instance.
 */
package com.sytetec.music.api;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiManager {

	static ApiManager instance;

	private ApiManager() {

	}

	/**
	 * Builds the instance on the first call and returns that same object on later calls.
	 */
	public static ApiManager getInstance() {
		if (instance == null) {
			instance = new ApiManager();
		}
		return instance;
	}

	public void fetchList(RestCallback.OnResponseCallback<JSONArray> callback) {
		ApiClient.getInstance().getTasks(callback);
	}

	/**
	 * Package-private, so outside callers post events only through the named methods below, each
	 * of which fixes the type string.
	 */
	void postEvent(String type, RestCallback.OnResponseCallback<JSONObject> callback) {
		ApiClient.getInstance().postTask(type, callback);
	}

	/**
	 * Uses "checkin" as a task key for a read, while checkinEvent posts the same string as an
	 * event type.
	 */
	public void fetchCheckin(RestCallback.OnResponseCallback<JSONArray> callback) {
		ApiClient.getInstance().getTaskByKey("checkin", callback);
	}

	/**
	 * Delegates to the client's checkIn call, and the response arrives as a single JSONObject
	 * rather than an array.
	 */
	public void fetchStatus(RestCallback.OnResponseCallback<JSONObject> callback) {
		ApiClient.getInstance().checkIn(callback);
	}

	public void shareWechatFriendEvent(RestCallback.OnResponseCallback<JSONObject> callback) {
		postEvent("share_wechat_friend", callback);
	}

	public void shareWechatCircleEvent(RestCallback.OnResponseCallback<JSONObject> callback) {
		postEvent("share_wechat_circle", callback);
	}

	public void shareQzoneEvent(RestCallback.OnResponseCallback<JSONObject> callback) {
		postEvent("share_qzone", callback);
	}

	public void shareWeiboEvent(RestCallback.OnResponseCallback<JSONObject> callback) {
		postEvent("share_weibo", callback);
	}

	public void checkinEvent(RestCallback.OnResponseCallback<JSONObject> callback) {
		postEvent("checkin", callback);
	}

	public void uploadPhotoEvent(RestCallback.OnResponseCallback<JSONObject> callback) {
		postEvent("upload_photo", callback);
	}

	public void subscribePublicEvent(RestCallback.OnResponseCallback<JSONObject> callback) {
		postEvent("subscribe_public", callback);
	}

}
