/*
 * Checks two things. PrefsManager must refuse use before init and keep app_last_versioncode only
 * in the config file. FlagStore must store its flags per logged-in user and keep them across a
 * reset. Logins are made by calling LoginCallback.onSuccess with a made-up reply, so no server is
 * involved.
 */
package com.sytetec.music.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sytetec.music.App;
import com.sytetec.music.Singletons;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * PrefsManager's three preference files and FlagStore's seen-flags, kept in the logged-in user's
 * database.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsFlagTest {

	@Before
	@After
	public void reset() throws Exception {
		Singletons.reset();
	}

	@Test
	public void prefsMustBeInitialisedAndKeepTheirOwnFiles() {
		// reset has already initialised PrefsManager, so the instance is cleared again to see
		// getPrefs throw a RuntimeException.
		PrefsManager.instance = null;
		try {
			PrefsManager.getInstance().getPrefs(2);
			fail();
		} catch (RuntimeException expected) {
		}
		PrefsManager.getInstance().init(App.getApp());
		// getPrefs(4) returns null, while indexes 1 and 2 return files.
		assertNull(PrefsManager.getInstance().getPrefs(4));
		assertEquals(0, PrefsManager.getInstance().getLastVersionCode());
		PrefsManager.getInstance().setLastVersionCode(12);
		assertEquals(12, App.getApp().getSharedPreferences("com_sytetec_music_config", 0).getInt("app_last_versioncode", 0));
		// The version code goes only to com_sytetec_music_config and is absent from the file at
		// index 1.
		assertFalse(PrefsManager.getInstance().getPrefs(1).contains("app_last_versioncode"));
	}

	@Test
	public void flagsAreKeptPerTypeAndPerUser() throws Exception {
		logIn("alice");
		FlagStore flags = FlagStore.getInstance();
		assertFalse(flags.getFirstFlag("ad-7"));
		flags.setFirstFlag("ad-7");
		assertTrue(flags.getFirstFlag("ad-7"));
		assertFalse(flags.getSecondFlag("ad-7"));
		// Still set for alice after a restart; another user has their own database.
		Singletons.reset();
		// After the reset alice is read back as the logged-in user, and her flag with her.
		assertTrue(FlagStore.getInstance().getFirstFlag("ad-7"));
		logIn("bob");
		assertFalse(FlagStore.getInstance().getFirstFlag("ad-7"));
	}

	static void logIn(String username) throws Exception {
		// The id is the name's length, 5 for alice and 3 for bob, so the two users get different
		// ids and databases.
		new LoginCallback(ApiClient.getInstance(), null).onSuccess(new JSONObject().put("username", username)
				.put("pwd", "p").put("salt", "s").put("id", username.length()));
	}
}
