package com.sytetec.tools.rest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, in the order they were added; every value is sent as its text.
 */
public class RestParameter {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void add(String key, Object value) {
		params.put(key, String.valueOf(value));
	}

	public Map<String, String> toMap() {
		return params;
	}
}
