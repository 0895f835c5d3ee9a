/*
 * Background thread that empties the SDK's cache, then deletes files under the manager's temp
 * directory and the app's cache directory.
 */
package com.sytetec.music.api;

import com.sytetec.music.App;
import com.sytetec.yyssdk.YysSDK;

import java.io.File;

class CacheClearThread extends Thread {
	final CacheManager manager;
	
	CacheClearThread(CacheManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void run() {
		YysSDK.get().clearCache();
		if (manager.tempDir != null) {
			manager.deleteFileOrDir(new File(manager.tempDir));
		}
		manager.deleteFileOrDir(App.getApp().getCacheDir());
	}
}
