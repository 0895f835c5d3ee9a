/*
 * Opens one of three private SharedPreferences files, chosen by an int type, and caches each file
 * after its first open. init must be called with a Context before any read or write, or getPrefs
 * throws. The accessors here store and read the last app version code in the config file.
 */
package com.sytetec.music.api;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {

	static PrefsManager instance;
	Context context;
	boolean initialized;
	SharedPreferences configPrefs, appDataPrefs, paramsPrefs;

	/**
	 * Type 1 selects the online-params file, 2 the config file and 3 the app-data file. Any other
	 * value returns null, which the callers below check for.
	 */
	protected SharedPreferences getPrefs(final int type) {
		if (!initialized) {
			throw new RuntimeException("Hey man, you did not forget init me(SharedPreManager) !!!");
		}
		SharedPreferences prefs = null;
		switch (type) {
		case 1:
			if (paramsPrefs == null) {
				paramsPrefs = context.getSharedPreferences("com_sytetec_music_online_params", Context.MODE_PRIVATE);
			}
			prefs = paramsPrefs;
			break;
		case 2:
			if (configPrefs == null) {
				configPrefs = context.getSharedPreferences("com_sytetec_music_config", Context.MODE_PRIVATE);
			}
			prefs = configPrefs;
			break;
		case 3:
			if (appDataPrefs == null) {
				appDataPrefs = context.getSharedPreferences("com_sytetec_music_appdata", Context.MODE_PRIVATE);
			}
			prefs = appDataPrefs;
			break;
		}
		return prefs;
	}

	private PrefsManager() {

	}

	public static PrefsManager getInstance() {

		if (instance == null) {
			instance = new PrefsManager();
		}

		return instance;
	}

	public void init(Context context) {
		this.context = context;
		initialized = true;
	}

	/**
	 * Returns 0 when no version code has been stored yet.
	 */
	public int getLastVersionCode() {
		return getPrefs(2) != null ? getPrefs(2).getInt("app_last_versioncode", 0) : 0;
	}

	public void setLastVersionCode(int versionCode) {
		if (getPrefs(2) != null) {
			// commit writes synchronously, so the calling thread waits until the value is saved.
			getPrefs(2).edit().putInt("app_last_versioncode", versionCode).commit();
		}
	}

}
