/*
 * Singleton that turns links and push payloads into activity launches. routeUri sends URIs with
 * the app's two custom schemes through routeSchemaIntent, which picks a screen by host and passes
 * the path, with slashes removed, as an id; any other URI opens in the in-app web view.
 * routeLegacyIntent does the same for push extras. Every launch here goes through a startActivity
 * method that adds the no-user-action flag.
 */
package com.sytetec.music.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.sytetec.music.App;
import com.sytetec.music.ui.Anchor;
import com.sytetec.music.ui.MyWebView;
import com.sytetec.music.ui.PayMoney;
import com.sytetec.music.ui.Room;
import com.sytetec.music.ui.Topic;
import com.sytetec.music.ui.Vip;

import java.util.HashMap;
import java.util.Set;

public class UriRouter {
	static UriRouter instance;
	private UriRouter() {}
	
	public static UriRouter getInstance() {
		if (instance == null) instance = new UriRouter();
		return instance;
	}

	Intent createIntent(Context ctx, Class<?> cls) {
		Intent intent = new Intent(ctx, cls);
    	intent.setAction(Intent.ACTION_VIEW);
    	return intent;
	}
	
	public void startActivityForResult(Activity act, Intent intent, int code) {
		// FLAG_ACTIVITY_NO_USER_ACTION suppresses the onUserLeaveHint callback of the activity
		// being left, so the launch does not count as the user navigating away.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    	act.startActivityForResult(intent, code);
	}
	
	public void startActivity(Context ctx, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    	ctx.startActivity(intent);
	}
	
	public void routeUri(Context ctx, Uri uri) {
		String schema = uri.getScheme();
		String host = uri.getHost();

		if ("diange".equals(schema) || "yinyueshuo".equals(schema)) {
			Intent intent = new Intent();
			// Host and path travel as extras on an empty intent, which is the form
			// routeSchemaIntent reads; e.g. host "room" with path "/123/" is stored as exactly
			// those two strings.
			intent.putExtra("schema_request_host", host);
			if (uri.getPath() != null) {
				intent.putExtra("schema_request_path", uri.getPath());
			}
			routeSchemaIntent(ctx, intent);
		} else {
			Intent webIntent = new Intent(ctx, MyWebView.class);
			webIntent.putExtra("url", uri.toString());
			startActivity(ctx, webIntent);
		}
	}
	
	public void startActivity(Class cls) {
    	startActivityWithParams(cls,null);
	}
	
	/**
	 * The intent is built against the application context, which has no task of its own, so
	 * NEW_TASK is required, and CLEAR_TASK replaces any existing task. Each map entry becomes a
	 * string extra.
	 */
	public void startActivityWithParams(Class cls, HashMap<String, String> params){
		Intent intent = new Intent(App.getApp(), cls);
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (params != null) {
        	Set<String> keys = params.keySet();
        	for (String key : keys) {
        		intent.putExtra(key, params.get(key));
        	}
        }
        startActivity(App.getApp(), intent);
	}
	
	/*
	 *  Handles intents built from app scheme URIs (host and optional path)
	 */
	public void routeSchemaIntent(Context ctx, final Intent intent) {
		// Without a host extra, nothing is tracked or launched.
		if (intent.hasExtra("schema_request_host")) {
			String host = intent.getStringExtra("schema_request_host");
			EventTracker.getInstance().trackOpenAppFromUrl(host);
			
			if ("topic".equals(host)) {
				if (intent.hasExtra("schema_request_path")) {
					// Removing every slash turns "/42/" into the id "42"; inner slashes are
					// dropped too, so "/a/b" becomes "ab".
					String topicId = intent.getStringExtra("schema_request_path").replace("/", "");
					Intent topicIntent = createIntent(ctx, Topic.class);
					topicIntent.putExtra("id", topicId);
					startActivity(ctx, topicIntent);
				}
			} else if ("user".equals(host)) {
				if (intent.hasExtra("schema_request_path")){
					String userId = intent.getStringExtra("schema_request_path").replace("/", "");
					Intent userIntent = createIntent(ctx, Anchor.class);
					userIntent.putExtra("id", userId);
					startActivity(ctx, userIntent);
				}
			} else if ("pay".equals(host)) {
				// Pay and vip screens open only for a logged-in user; otherwise the link is
				// dropped without notice.
				if (UserManager.getInstance().isLoggedIn()) {
					Intent payIntent = createIntent(ctx, PayMoney.class);
					startActivity(ctx, payIntent);
				}
			} else if("vip".equals(host)) {
				if (UserManager.getInstance().isLoggedIn()) {
					EventTracker.getInstance().trackEventInApp("OpenAppVipBuyFromUrl");
					Intent payIntent = createIntent(ctx, Vip.class);
					// The vip path is optional and, when present, is passed on as a promoter id.
					if (intent.hasExtra("schema_request_path")){
						String promotorId = intent.getStringExtra("schema_request_path").replace("/", "");
						payIntent.putExtra("promotorId", promotorId);
					}
					startActivity(ctx, payIntent);
				}
			} else if ("room".equals(host)) {
				if (intent.hasExtra("schema_request_path")) {
					String roomId = intent.getStringExtra("schema_request_path").replace("/","");
					Intent payIntent = createIntent(ctx, Room.class);
					payIntent.putExtra("room_id", roomId);
					startActivity(ctx, payIntent);
				}
			}
		}
	}
	
	/*
	 *  Handles push intents: "v" selects the target, "r" carries a room id, "u" a web page URL
	 */
	public void routeLegacyIntent(Context ctx, Intent intent) {
		// v == 10: Room
		// v == 11: WebView
		if(intent.hasExtra("v")) {
			// "v" must be a numeric string, since a non-numeric value throws
			// NumberFormatException; numbers other than 10 and 11 are ignored.
			int version = Integer.parseInt(intent.getStringExtra("v"));
			if (version == 10) {
				if (intent.hasExtra("r")) {
					String roomId = intent.getStringExtra("r");
					Intent roomIntent = createIntent(ctx, Room.class);
					roomIntent.putExtra("room_id", roomId);
					startActivity(ctx, roomIntent);
				}
			} else if (version == 11) {
				if (intent.hasExtra("u")) {
					String url = intent.getStringExtra("u");
					Intent webIntent = createIntent(ctx, MyWebView.class);
					webIntent.putExtra("url", url);
					startActivity(ctx, webIntent);
				}
			}
		}
	}
	
}
