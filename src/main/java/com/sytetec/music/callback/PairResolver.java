/*
 * Maps an original message and its payload string to a RoomManager2.EmptyPayload.
 */
package com.sytetec.music.callback;

import com.sytetec.music.api.RoomManager2;

public interface PairResolver {

	RoomManager2.EmptyPayload resolve(String originalMessage, String payload);

}
