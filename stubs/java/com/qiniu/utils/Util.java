// Stand-in for the Qiniu Android SDK 6.x helpers (com.qiniu.utils.Util): URL-safe Base64.
package com.qiniu.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Util {

	public static String urlsafeBase64(String data) {
		return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
