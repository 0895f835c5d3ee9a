package com.sytetec.music.api;

/**
 * Reads the config preferences that UserManager writes (e.g. server_time_offset, in seconds).
 */
public class ConfigManager {
	static ConfigManager instance;

	public static ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	/**
	 * 0 when the key was never written.
	 */
	public Long getLong(String key) {
		return PrefsManager.getInstance().getPrefs(2).getLong(key, 0);
	}
}
