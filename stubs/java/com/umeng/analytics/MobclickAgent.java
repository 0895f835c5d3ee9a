// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): events are dropped, as there
// is no analytics service.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> args) {
	}
}
