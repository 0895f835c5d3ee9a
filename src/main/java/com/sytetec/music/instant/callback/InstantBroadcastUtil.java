/*
 * Sends in-app broadcasts whose extras come from a string-keyed map, limited to receivers holding
 * a fixed permission. putTypedExtra picks the Intent.putExtra overload matching each value's
 * runtime type. Both send methods copy every map entry this way; one uses sendBroadcast and the
 * other sendOrderedBroadcast.
 */
package com.sytetec.music.instant.callback;

import android.content.Intent;
import android.os.Parcelable;

import com.sytetec.music.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstantBroadcastUtil {

	/**
	 * Passed as the receiver permission, so only receivers that hold it get these broadcasts.
	 */
	private static String permission = "com.sytetec.music.permission.InstantChatReceiverUtil";

	public static void putTypedExtra(Intent intent, String key, Object value) {
		// A null key or value is skipped silently. Serializable is tested before Parcelable, so a
		// value that is both is stored as Serializable; any other type throws
		// IllegalArgumentException.
		if (key != null && value != null) {
			if (value instanceof Boolean) {
				intent.putExtra(key, (Boolean) value);
			} else if (value instanceof Boolean[]) {
				intent.putExtra(key, (Boolean[]) value);
			} else if (value instanceof String) {
				intent.putExtra(key, (String) value);
			} else if (value instanceof String[]) {
				intent.putExtra(key, (String[]) value);
			} else if (value instanceof Integer) {
				intent.putExtra(key, (Integer) value);
			} else if (value instanceof Integer[]) {
				intent.putExtra(key, (Integer[]) value);
			} else if (value instanceof Long) {
				intent.putExtra(key, (Long) value);
			} else if (value instanceof Long[]) {
				intent.putExtra(key, (Long[]) value);
			} else if (value instanceof Double) {
				intent.putExtra(key, (Double) value);
			} else if (value instanceof Double[]) {
				intent.putExtra(key, (Double[]) value);
			} else if (value instanceof Float) {
				intent.putExtra(key, (Float) value);
			} else if (value instanceof Float[]) {
				intent.putExtra(key, (Float[]) value);
			} else if (value instanceof java.io.Serializable) {
				intent.putExtra(key, (Serializable) value);
			} else if (value instanceof android.os.Parcelable) {
				intent.putExtra(key, (Parcelable) value);
			} else if (value instanceof android.os.Parcelable[]) {
				intent.putExtra(key, (Parcelable[]) value);
			} else {
				throw new IllegalArgumentException("Not support data Type!");
			}
		}
	}

	public static void sendBroadcast2(String msg, HashMap<String, Object> data) {
		List<String> dataList = new ArrayList<String>();
		Intent intent = new Intent();
		intent.setAction(msg);

		if (data != null && data.size() > 0) {
			for (Map.Entry<String, Object> entry : data.entrySet()) {
				// Each entry is added on its own and its exception is only logged. One unsupported
				// value drops just that extra, and the broadcast is still sent.
				try {
					putTypedExtra(intent, entry.getKey(), entry.getValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		App.getApp().sendBroadcast(intent, permission);
	}

	public static void sendOrderedBroadcast2(String msg,
			HashMap<String, Object> data) {
		Intent intent = new Intent();
		intent.setAction(msg);

		if (data != null && data.size() > 0) {
			for (Map.Entry<String, Object> entry : data.entrySet()) {
				try {
					putTypedExtra(intent, entry.getKey(), entry.getValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// With ordered delivery the intent goes to one receiver at a time, in priority order.
		App.getApp().sendOrderedBroadcast(intent, permission);// 有序广播
	}
}
