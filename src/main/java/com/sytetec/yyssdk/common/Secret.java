/*
 * Lazily created singleton that holds a key and a secret string behind plain getters and setters;
 * init does nothing but call the native connect method.
 */
package com.sytetec.yyssdk.common;

public class Secret {
	private String secret;
	private String key;
	private static Secret mSecret;

	private Secret() {
	}

	public static Secret get() {
		if (mSecret == null)
			mSecret = new Secret();
		return mSecret;
	}

	public String getKey() {
		return key;
	}

	public String getSecret() {
		return secret;
	}

	public void init() {
		connect();
	}

	private native void connect();

	public void setKey(String key) {
		this.key = key;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

}
