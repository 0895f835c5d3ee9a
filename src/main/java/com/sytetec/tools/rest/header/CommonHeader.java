package com.sytetec.tools.rest.header;

import com.sytetec.tools.rest.RestHeader;

/**
 * The API header: app key, app and API versions, and the logged-in user's credentials (the
 * server knows the user by X-USERNAME and X-PWD, the token returned by login).
 */
public class CommonHeader extends RestHeader {

	/**
	 * The secret is not sent: the settled header carries the key only.
	 */
	public CommonHeader(String key, String secret) {
		headers.put("X-API-KEY", key);
	}

	public void setRestHeaderSchema(String appVersion) {
		headers.put("X-APP-VERSION", appVersion);
	}

	public void setRestHeaderApiVersion(String apiVersion) {
		headers.put("X-API-VERSION", apiVersion);
	}

	public void setRestHeaderParams(String salt, String pwd, String username) {
		headers.put("X-SALT", salt);
		headers.put("X-PWD", pwd);
		headers.put("X-USERNAME", username);
	}
}
