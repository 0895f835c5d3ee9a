/*
 * Task that leaves the splash screen. Unless Splash is already finishing, it opens Home for a
 * logged-in user or HotHall otherwise, passes the params map on, and then finishes Splash.
 */
package com.sytetec.music.ui;

import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;

import java.util.HashMap;

class SplashNavigator implements Runnable {

	final Splash splash;
	private final HashMap params;

	SplashNavigator(Splash splash, HashMap params) {
		this.splash = splash;
		this.params = params;
	}

	@Override
	public void run() {
		if (!splash.isFinishing()) {
			if (UserManager.getInstance().isLoggedIn()) {
				UriRouter.getInstance().startActivityWithParams(Home.class,
						params);
			} else {
				UriRouter.getInstance().startActivityWithParams(HotHall.class,
						params);
			}
			splash.finish();
		}
	}

}
