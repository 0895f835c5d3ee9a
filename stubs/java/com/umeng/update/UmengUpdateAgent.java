// Stand-in for Umeng's update check (com.umeng.update.UmengUpdateAgent): no update is ever found.
// A forced check tells the listener so at once; a silent check has nothing to show.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void forceUpdate(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse());
		}
	}

	public static void silentUpdate(Context context) {
	}
}
