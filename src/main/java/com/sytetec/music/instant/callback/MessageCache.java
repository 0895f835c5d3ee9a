package com.sytetec.music.instant.callback;

import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.model.MMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Messages in flight, keyed by msgId. A later put with the same id replaces the earlier one. The
 * map is synchronized, since the image threads also call into it.
 */
public class MessageCache {
	static MessageCache instance;
	Map<String,MMessage> messages;

	private MessageCache() {
		this.messages = Collections.synchronizedMap(new HashMap<String,MMessage>());
	}

	public static MessageCache getInstance() {
		if (instance == null) {
			instance = new MessageCache();
		}
		return instance;
	}
	
	public void putMessage(MMessage message) {
		messages.put(message.getMsgId(), message);
	}
	
	public boolean containsMessage(String messageId) {
		return messages.containsKey(messageId);
	}
	
	public void removeMessage(MMessage message) {
		messages.remove(message.getMsgId());
	}
	
	/**
	 * Updates the database status first, then removes the entry; removeMessage alone leaves the
	 * database untouched.
	 */
	public void deleteMessage(MMessage message) {
		InstantDatabase.getInstance().updateMessageStatus(message.getMsgId());
		removeMessage(message);
	}
}
