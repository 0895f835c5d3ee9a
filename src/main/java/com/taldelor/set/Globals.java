package com.taldelor.set;

import android.util.Log;

/**
 * The voice SDK's log, each line led by the caller's class; debug lines only in a debuggable app.
 */
public class Globals {
	private static final String TAG = "VoiChannel";

	public static void logDebug(Object caller, String message) {
		if (AppEnvironment.getInstance().isDebuggable()) {
			Log.d(TAG, line(caller, message));
		}
	}

	public static void logWarn(Object caller, String message) {
		Log.w(TAG, line(caller, message));
	}

	public static void logError(Object caller, String message) {
		Log.e(TAG, line(caller, message));
	}

	public static void logError(Object caller, String message, Throwable t) {
		Log.e(TAG, line(caller, message), t);
	}

	private static String line(Object caller, String message) {
		return caller.getClass().getSimpleName() + ": " + message;
	}
}
