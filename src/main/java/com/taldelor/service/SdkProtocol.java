package com.taldelor.service;

/**
 * The plain holders the service layer passes around: who an event or a request is about, the
 * voice and channel actions VoiceManager carries out, and the app the SDK runs in.
 */
public class SdkProtocol {

	/** A channel member, by user id. */
	public static class MemberRequest {
		public String memberId;
	}

	public enum VoiceAction {
		ALSDKVoiceManageStartTalking, ALSDKVoiceManageStopTalking, ALSDKVoiceManageSelfDeaf, ALSDKVoiceManageSelfUnDeaf,
		ALSDKVoiceManageSelfMute, ALSDKVoiceManageSelfUnMute, ALSDKVoiceManageSelfMuteAndDeaf,
		ALSDKVoiceManageSelfUnMuteAndDeaf
	}

	public enum ChannelAction {
		ALSDKChannelManageKickMember, ALSDKChannelManageElevateAdmin, ALSDKChannelManageCancelAdmin,
		ALSDKChannelManageMakeMemberMute, ALSDKChannelManageMakeMemberUnMute, ALSDKChannelManageMakeMemberDeaf,
		ALSDKChannelManageMakeMemberUndeaf, ALSDKChannelManageMakeMemberMuteAndDeaf,
		ALSDKChannelManageMakeMemberUnMuteAndDeaf, ALSDKChannelManageFreedomTalk, ALSDKChannelManageAdminTalk
	}

	/** Set by VoiChannelService.init, sent in the login of VoiceManager.connect. */
	public static class AppInfo {
		public static String appKey;
		public static String deviceId;
		public static String platform;
		public static String packageName;
	}
}
