package com.sytetec.yyssdk.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lowercase hex SHA-1, the sibling of MD5; YysSDKApi signs its request headers with it.
 */
public class SHA1 {

	public String getDigestOfString(byte[] data) {
		try {
			byte[] bytes = MessageDigest.getInstance("SHA-1").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has SHA-1
			throw new IllegalStateException(e);
		}
	}
}
