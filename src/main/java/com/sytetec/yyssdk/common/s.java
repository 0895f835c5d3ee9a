/*
 * Lazy singleton whose init passes the Env context to the native initNative and then calls the
 * native sc; sk stores the key that getKey returns, and getSign is native.
 */
package com.sytetec.yyssdk.common;

import android.content.Context;

public class s {

	private static s instance;
	private String key;

	private s() {
	}

	public static s get() {
		if (instance == null) {
			instance = new s();
		}
		return instance;
	}

	public String getKey() {
		return key;
	}

	public native String getSign(String key, String userid);

	private native void initNative(Context ctx);

	public void init() {
		initNative(Env.get().getContext());
		sc();
	}

	private native void sc();

	public void sk(String key) {
		this.key = key;
	}

}
