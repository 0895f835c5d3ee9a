/*
 * Holds one ConversationTimer per user id in a process-wide map. The map is created together with
 * the instance inside getInstance, so getInstance must be called before any other method.
 * putSession replaces any earlier timer for the same id, and getSession returns null for an
 * unknown id.
 */
package com.sytetec.music.instant.callback;

import com.sytetec.music.instant.timer.ConversationTimer;

import java.util.HashMap;

public class InstantSessionCache {
	private static InstantSessionCache instance;
	private static final String TAG = InstantSessionCache.class
			.getSimpleName();
	private static HashMap<String, ConversationTimer> sessions;

	private InstantSessionCache() {
	}

	public static InstantSessionCache getInstance() {
		if (instance == null) {
			instance = new InstantSessionCache();
			sessions = new HashMap<String, ConversationTimer>();
		}
		return instance;
	}

	public ConversationTimer getSession(String userid) {
		return sessions.get(userid);
	}

	public void putSession(String userid, ConversationTimer timer) {
		sessions.put(userid, timer);
	}

	public boolean containsSession(String userid) {
		return sessions.containsKey(userid);
	}

	public void removeSession(String userid) {
		sessions.remove(userid);
	}
}
