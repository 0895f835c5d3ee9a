package com.sytetec.music.instant.push;

/**
 * Syncs what the push channel announces (new messages, sessions, comments, notices, system
 * messages). Minimal form so that its callers build: the members they call, with the syncing
 * itself left to the chat issue.
 */
public class MessageSyncManager {

	static MessageSyncManager instance;

	public static MessageSyncManager getInstance() {
		if (instance == null) {
			instance = new MessageSyncManager();
		}
		return instance;
	}

	public void syncNewMessages() {
	}

	public void markReceived(String userId) {
	}

	public void fetchMessagesAfterReconnect() {
	}

	public void syncUnexpiredSessions() {
	}

	public void reportPacket(String packetId) {
	}

	public void fetchMyComments() {
	}

	public void fetchMyNotices() {
	}

	public void fetchSysmsgs() {
	}
}
