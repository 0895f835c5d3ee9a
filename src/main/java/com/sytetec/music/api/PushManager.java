/*
 * Registers this device's push client id with the push server under the logged-in user, withdraws
 * it again, and posts the app's status-bar notification. The GetuiSDK listener from getListener
 * calls register when a client id arrives. register and unregister build form requests that
 * sendRequest posts through one shared Volley queue as a PushRequest carrying the APNSHeader.
 * RegisterCallback stores clientId on success and UnregisterCallback clears it, so unregister only
 * sends after a successful registration. Every notification uses the same id, so a new one
 * replaces the one shown.
 */
package com.sytetec.music.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.igexin.push.GetuiSDK;
import com.sytetec.music.App;
import com.sytetec.music.R;
import com.sytetec.music.common.UrlConfig;
import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.tools.rest.RestCallback;
import com.sytetec.tools.rest.RestHeader;
import com.sytetec.tools.rest.RestParameter;
import com.sytetec.tools.rest.header.APNSHeader;

import org.json.JSONObject;

public class PushManager {
	static PushManager instance;
	public static String EXTRA_FROM_NOTIFICATION = "fromNotification";
	
	public static int notificationCount = 0;
	String clientId;
	private static RequestQueue requestQueue;
	APNSHeader apnsHeader;
	GetuiSDK.GetuiListener listener;
	NotificationManager notificationManager;
	/**
	 * A fixed id, so each notify call replaces the app's previous notification instead of adding
	 * another.
	 */
	int notificationId = 519301606; 

	/**
	 * Reads the keys and the system service from App, so the App object must exist before the
	 * first getInstance call.
	 */
	private PushManager() {
		apnsHeader = new APNSHeader(App.getApp().getApnsKey(), App.getApp().getApnsSecret());
		notificationManager = (NotificationManager) App.getApp()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public static RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(App.getApp());
		}
		return requestQueue;
	}
	
	/**
	 * Does nothing unless a user is logged in. A missing username throws, is printed, and no
	 * request is sent. clientId is not set here; RegisterCallback sets it only after the server
	 * accepts the registration.
	 */
	public void register(String clientId){
		if(UserManager.getInstance().isLoggedIn()){
			try {
				String userId = UserManager.getInstance().getUserId();
				String username = UserManager.getInstance().getUserInfo()
						.getString("username");
				getInstance().registerDevice(userId, clientId,username, new RegisterCallback(this, clientId));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void showNotificationWithIntent(String message,Intent intent,boolean fullAlert){
		if(message==null){
			return;
		}
		// With more than one unread message, the text is replaced by the template filled with the
		// count, for example 3.
		if(InstantMessageManager.getInstance().getUnreadCount() > 1){
			message = String.format(App.getApp().getString(R.string.notification_newmsg_template), InstantMessageManager.getInstance().getUnreadCount());
		}
		// With no intent given, tapping the notification opens the Splash activity.
		if(intent == null) intent = new Intent().setClassName(App.getApp(), "com.sytetec.music.ui.Splash");
        
        // NEW_TASK lets the activity start from outside an activity, and CLEAR_TASK drops any
        // existing task. The same flags are set on every API level.
        if (Build.VERSION.SDK_INT <= 10) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra(EXTRA_FROM_NOTIFICATION,true);
    
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with those of the latest intent.
        PendingIntent contentIntent = PendingIntent.getActivity(App.getApp(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getApp()).setSmallIcon(R.drawable.logo)
                        .setContentTitle(App.getApp().getString(R.string.app_name))
                        .setContentText(message).setContentIntent(contentIntent)
                        .setTicker(message)
                        .setAutoCancel(true);
        // A full alert uses the default sound, vibration and lights; otherwise the notification
        // only vibrates.
        if(fullAlert){
        	builder.setDefaults(Notification.DEFAULT_ALL);
        }else{
        	builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        notificationManager.notify(notificationId, builder.getNotification());
	}
	
	public void showNotification(String message, boolean fullAlert){
		showNotificationWithIntent(message, null,fullAlert);
	}

	/**
	 * Posts the request. RegisterResponseListener parses the body into a JSONObject for the
	 * callback, and RegisterErrorListener forwards Volley failures to callback.onError.
	 */
	void sendRequest(String url, RestParameter params, RestHeader header,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		PushRequest request = new PushRequest(this, Request.Method.POST, url,
				new RegisterResponseListener(this, callback),
				new RegisterErrorListener(this, callback), params, header);
		getRequestQueue().add(request);
	}

	public void registerDevice(String userId, String token, String name,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		int debugMode = UrlConfig.debugMode?1:0; 
		RestParameter params = new RestParameter();
		params.add("token", token);
		params.add("name", name);
		params.add("user_id", userId);
		// The debug flag is sent as "1" or "0", following UrlConfig.debugMode.
		params.add("debug", debugMode + "");
		params.add("platform", "1");
		sendRequest(UrlConfig.pushBaseUrl + "api/register/", params, apnsHeader,
				callback);
	}

	/**
	 * Sends the same parameters as registerDevice to the resign endpoint instead.
	 */
	public void resignDevice(String userId, String token, String name,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		int debugMode = UrlConfig.debugMode?1:0; 
		RestParameter params = new RestParameter();
		params.add("token", token);
		params.add("name", name);
		params.add("user_id", userId);
		params.add("debug",debugMode + "");
		params.add("platform", "1");
		sendRequest(UrlConfig.pushBaseUrl + "api/resign/", params, apnsHeader,
				callback);
	}
	
	/**
	 * Skipped when no user is logged in or no clientId has been stored by a successful
	 * registration.
	 */
	public void unregister() {
		if(UserManager.getInstance().isLoggedIn() && !TextUtils.isEmpty(clientId)){
			try {
				String userId = UserManager.getInstance().getUserId();
				String username = UserManager.getInstance().getUserInfo()
						.getString("username");
				getInstance().resignDevice(userId, clientId,username, new UnregisterCallback(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created on first use, so the SDK always gets the same listener object.
	 */
	public GetuiSDK.GetuiListener getListener() {
		if(listener == null){
			listener = new PushMessageListener(this);		
		}
		return listener;
	}
	
	public void resetNotificationCount(){
		notificationCount = 0;
	}

}
