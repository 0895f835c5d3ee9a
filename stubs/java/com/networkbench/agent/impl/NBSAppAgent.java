// Stand-in for the Tingyun monitoring agent (com.networkbench.agent.impl.NBSAppAgent): starts
// nothing, as there is no monitoring service.
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {

	public static NBSAppAgent setLicenseKey(String key) {
		return new NBSAppAgent();
	}

	public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
		return this;
	}

	public void start(Context context) {
	}
}
