/*
 * Hashes a string or byte array with MD5 and returns 32 lowercase hex characters. One digest and
 * one builder are shared by all calls, and each call resets both first.
 */
package com.sytetec.yyssdk.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	
	
	private static MessageDigest sMd5MessageDigest;
	static {
		try {
			sMd5MessageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Should not happen.
		}
	}
	private static StringBuilder sStringBuilder = new StringBuilder();

	public static String md5(String key) {
		sMd5MessageDigest.reset();
		// The string overload hashes the string's bytes in the platform default charset.
		sMd5MessageDigest.update(key.getBytes());
		byte[] bytes = sMd5MessageDigest.digest();
		sStringBuilder.setLength(0);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			// Pads bytes below 16 so each byte gives two characters: 10 becomes 0a.
			if (b < 0x10)
				sStringBuilder.append('0');
			sStringBuilder.append(Integer.toHexString(b));
		}
		return sStringBuilder.toString();
	}
	
	public static String md5(byte[] bb) {
		sMd5MessageDigest.reset();
		sMd5MessageDigest.update(bb);
		byte[] bytes = sMd5MessageDigest.digest();
		sStringBuilder.setLength(0);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			if (b < 0x10)
				sStringBuilder.append('0');
			sStringBuilder.append(Integer.toHexString(b));
		}
		return sStringBuilder.toString();
	}
	
}
