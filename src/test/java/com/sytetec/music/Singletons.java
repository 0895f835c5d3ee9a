package com.sytetec.music;

import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.GiftGradeCache;
import com.sytetec.music.api.LocationManager2;
import com.sytetec.music.api.OnlineParamsManager;
import com.sytetec.music.api.PrefsManager;
import com.sytetec.music.api.ShareManager;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.database.LocationCache;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields from one test to the next while each test gets a new App: the
 * app's singletons are dropped so that each test starts from its own App, as a fresh process would.
 */
public class Singletons {

	public static void reset() throws Exception {
		for (Class<?> c : new Class<?>[] { PrefsManager.class, UserManager.class, ApiClient.class, GiftGradeCache.class,
				OnlineParamsManager.class, InstantDatabase.class, LocationCache.class, ShareManager.class,
				LocationManager2.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		PrefsManager.getInstance().init(App.getApp());
	}
}
