/*
 * Holds the root address that every Douban search client sends its requests to.
 */
package com.sytetec.lib.douban;

public class ApiConfig {
	public static String baseUrl = "https://api.douban.com/";
}
