/*
 * Holds the server endpoints, choosing development hosts for the API, site and chat socket when
 * the app reports a debug build; the push host is the same in both modes.
 */
package com.sytetec.music.common;

import com.sytetec.music.App;

public class UrlConfig {
	/**
	 * Read once when the class loads, so the choice of hosts is fixed for the life of the process.
	 */
	public static final boolean debugMode = App.getApp()
			.getApplicationDebug();

	// api
	public static String apiBaseUrl = "http://api.radio.example/";
	public static String siteBaseUrl = "http://radio.example/";

	/**
	 * Final, so changing siteBaseUrl at run time does not move these three derived URLs.
	 */
	public static final String alipayCallbackUrl;
	public static final String helpTreasureUrl;
	public static final String helpCharmingUrl;

	// push
	public static String pushBaseUrl = "http://push.example/";

	// chat
	public static String chatSocketUrl = "http://chat.radio.example/ws";

	static {
		if (debugMode) { // debug config
			apiBaseUrl = "http://dev.radio.example/apid/";
			siteBaseUrl = "http://dev.radio.example/";
			chatSocketUrl = "http://chatdev.radio.example/ws";
		}
		// built after the debug override so they follow the active site
		alipayCallbackUrl = siteBaseUrl + "gc/alipaycb/";
		helpTreasureUrl = siteBaseUrl + "help_treasure/";
		helpCharmingUrl = siteBaseUrl + "help_charming/";
	}
}
