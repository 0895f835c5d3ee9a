package com.sytetec.tools.rest.header;

import com.sytetec.tools.rest.RestHeader;

/**
 * The push server's header: its key and secret.
 */
public class APNSHeader extends RestHeader {

	public APNSHeader(String key, String secret) {
		headers.put("X-APNS-KEY", key);
		headers.put("X-APNS-SECRET", secret);
	}
}
