package com.sytetec.utils.encrypt;

/**
 * Lowercase hex MD5; the same digest as the SDK's, to which it hands on.
 */
public class MD5 {

	public static String md5(String text) {
		return com.sytetec.yyssdk.common.MD5.md5(text);
	}
}
