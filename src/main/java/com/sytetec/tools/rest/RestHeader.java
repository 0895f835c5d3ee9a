package com.sytetec.tools.rest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Header fields sent with every request of a client (see RestClient.setDefaultHeader).
 */
public abstract class RestHeader {

	protected final Map<String, String> headers = new LinkedHashMap<String, String>();

	/**
	 * A copy, so callers may add their own fields to it.
	 */
	public Map<String, String> toMap() {
		return new LinkedHashMap<String, String>(headers);
	}
}
