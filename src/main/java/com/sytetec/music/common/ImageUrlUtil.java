/*
 * Rewrites image URLs on the listed image host to ask for a style variant, inserting "!style"
 * before any query string, and offers a JSON null check. For example, "a.jpg" becomes "a.jpg!m",
 * and "a.jpg?v=2" becomes "a.jpg!m?v=2".
 */
package com.sytetec.music.common;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUrlUtil {

	private static String[] urls = new String[] { "http://img.radio.example" };

	public static String mediumImageUrl(String imgUrl) {
		return appendImageStyle(imgUrl, "m");
	}

	public static String appendImageStyle(String imgUrl, String style) {
		String newUrl = imgUrl;
		// Null or blank input, other hosts, and URLs that already contain "!" come back unchanged,
		// so styling twice is harmless.
		if (imgUrl != null && !"".equals(imgUrl.trim())) {
			for (String url : urls) {
				if (imgUrl.startsWith(url) && imgUrl.indexOf("!") == -1) {
					if (imgUrl.indexOf("?") == -1) {
						newUrl += "!" + style;
					} else {
						String head = imgUrl
								.substring(0, imgUrl.indexOf("?"));
						String foot = imgUrl.substring(imgUrl.indexOf("?"),
								imgUrl.length());
						newUrl = head + "!" + style + foot;
					}
				}
			}
		}
		return newUrl;
	}

	public static boolean hasValue(JSONObject json, String key) {
		try {
			// A JSON null reads back as the string "null" and counts as no value; a lookup error
			// also yields false.
			return json.has(key) && !"null".equals(json.getString(key))
					&& json.get(key) != null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String smallImageUrl(String imgUrl) {
		return appendImageStyle(imgUrl, "s");
	}

}
