/*
 * Thin wrapper over android.util.Log that drops every message unless UrlConfig.debugMode is true;
 * debug and error log under the fixed tag "Debug".
 */
package com.sytetec.music.common;

import android.util.Log;

public class Logger {

	public static void debug(String msg) {
		logDebug("Debug", msg);
	}

	public static void error(String msg) {
		logError("Debug", msg);
	}

	public static void logDebug(String tag, String msg) {
		if (UrlConfig.debugMode)
			Log.d(tag, msg);
	}

	public static void logError(String tag, String msg) {
		if (UrlConfig.debugMode)
			Log.e(tag, msg);
	}

	/**
	 * The throwable's stack trace is logged with the message, again only in debug mode.
	 */
	public static void logException(String tag, String msg, Throwable e) {
		if (UrlConfig.debugMode)
			Log.e(tag, msg, e);
	}

	public static void logVerbose(String tag, String msg) {
		if (UrlConfig.debugMode)
			Log.v(tag, msg);
	}

	public static void logWarning(String tag, String msg) {
		if (UrlConfig.debugMode)
			Log.w(tag, msg);
	}
}
