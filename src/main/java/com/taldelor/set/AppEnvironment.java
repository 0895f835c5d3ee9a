package com.taldelor.set;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * What the voice SDK reads from the app it runs in: whether the app is debuggable.
 */
public class AppEnvironment {
	private static final AppEnvironment instance = new AppEnvironment();
	private boolean debuggable;

	public static AppEnvironment getInstance() {
		return instance;
	}

	public void init(Context context) {
		debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	boolean isDebuggable() {
		return debuggable;
	}
}
