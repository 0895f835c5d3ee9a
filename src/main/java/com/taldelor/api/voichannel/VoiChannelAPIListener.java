/*
 * Callbacks for what happens in the joined voice channel: members arriving, leaving, talking,
 * being muted or silenced, role and talk-mode changes, channel details and removal, errors, and
 * whether joining or exiting succeeded.
 */
package com.taldelor.api.voichannel;

import java.util.Map;

/**
 * Events of the voice channel the client has joined.
 */
public interface VoiChannelAPIListener {
	void notifyChannelMemberTypes(Map<String, MemberType> members);

	void notifyChannelTalkMode(TalkMode mode);

	void onChannelRemoved();

	void onError(ErrorType errorType);

	void onExit(boolean success);

	void onExitChannel(boolean success);

	void onGetChannelDetail(ChannelInfo info);

	void onGetChannelMember(String userId);

	void onGetUserNickname(Map<String, String> usernames);

	void onJoinChannel(boolean success);

	void onMuteStateChanged(boolean muted);

	void onRemoveChannelMember(String userId);

	void onSilencedStateChanged(boolean silenced, String userId);

	void onStartTalking(String userId);

	void onStopTalking(String userId);
}
