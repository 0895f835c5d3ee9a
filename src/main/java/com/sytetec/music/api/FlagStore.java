/*
 * Singleton wrapper that stores flags in the instant database, each keyed by a string within one
 * of two types: 1 for the "first" accessors and 2 for the "second". A flag reads true once it is
 * set; nothing here clears it.
 */
package com.sytetec.music.api;

import com.sytetec.music.database.InstantDatabase;

public class FlagStore {
	static FlagStore instance;
	private FlagStore() {}
	
	public static FlagStore getInstance() {
		if (instance == null) {
			instance = new FlagStore();
		}
		return instance;
	}
	
	boolean getFlag(int type, String key) {
		return InstantDatabase.getInstance().hasFlag(type, key);
	}
	
	public boolean getFirstFlag(String key) {
		return getFlag(1, key);
	}
	
	void setFlag(int type, String key) {
		InstantDatabase.getInstance().addFlag(type, key);
	}
	
	public boolean getSecondFlag(String key) {
		return getFlag(2, key);
	}

	public void setFirstFlag(String key) {
		setFlag(1, key);
	}
	
	public void setSecondFlag(String key) {
		setFlag(2, key);
	}
}
