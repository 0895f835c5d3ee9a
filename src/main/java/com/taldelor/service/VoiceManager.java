/*
 * Singleton facade that forwards the app's voice-channel requests to a bound AiLiaoService and to
 * the shared SdkClient. init must be called first. It stores the context, gives the event listener
 * to SdkClient, starts the client and begins binding the service. When the binding connects, the
 * callback saves the service and registers the same listener on it. Most later calls use that
 * service reference directly, so they need the binding to have finished, while connect instead
 * sends a start-service intent that carries JSON credentials.
 */
package com.taldelor.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.content.ComponentName;
import android.os.IBinder;

import com.taldelor.api.voichannel.LoginInfo;
import com.taldelor.api.voichannel.MemberType;
import com.taldelor.api.voichannel.TalkMode;
import com.taldelor.service.SdkProtocol.AppInfo;
import com.taldelor.service.SdkProtocol.ChannelAction;
import com.taldelor.service.SdkProtocol.MemberRequest;
import com.taldelor.service.SdkProtocol.VoiceAction;
import com.taldelor.service.sdk.SdkClient;
import com.taldelor.set.Globals;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 语音管理类，负责与AiLiaoService交互
 */
public class VoiceManager
{
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static VoiceManager instance = null;

	private final SdkClient sdkManager = SdkClient.getInstance();
	private LoginInfo loginInfo;
	/**
	 * Null until onServiceConnected runs and again after a disconnect; apart from disconnect and
	 * getService, every method that uses it dereferences it without checking.
	 */
	AiLiaoService service;
	SdkEventListener observer;
	/**
	 * -1 marks that no mode has been captured yet; the first setSpeakerOn call with a context
	 * records the mode then in effect.
	 */
	private int savedAudioMode = -1;
	private Context context;

	private VoiceManager()
	{
	}

	ServiceConnection connection = new ServiceConnection()
	{

		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The binder is cast to AiLiaoService.LocalBinder to reach the in-process service, and
			// the observer is registered so service events reach the same listener SdkClient uses.
			AiLiaoService binder = ((AiLiaoService.LocalBinder) service).getService();
			VoiceManager.this.service = binder;
			VoiceManager.this.service.registerObserver(observer);
		}

		public void onServiceDisconnected(ComponentName className)
		{
			// The observer is unregistered while the reference is still valid; clearing the
			// reference afterwards makes disconnect a no-op until the service binds again.
			service.unregisterObserver(observer);
			service = null;
		}
	};


	public static VoiceManager getInstance()
	{
		if (instance == null)
		{
			instance = new VoiceManager();
		}
		return instance;
	}

	/**
	 * The listener is set before start so the client has somewhere to deliver events. bindService
	 * returns before the service is available. Setting the context first lets setSpeakerOn work
	 * here and capture the original audio mode.
	 */
	public void init(Context context, SdkEventListener l)
	{
		this.context = context;
		observer = l;
		sdkManager.setListener(observer);
		sdkManager.start();
		context.bindService(new Intent(context, AiLiaoService.class),
				connection, Context.BIND_AUTO_CREATE);
		setSpeakerOn(true);
	}


	public void setLoginInfo(LoginInfo loginInfo)
	{
		this.loginInfo = loginInfo;
	}

	/**
	 * Each listed ChannelAction maps to one service call, and unlisted values do nothing. Member
	 * roles and talk modes are passed as enum ordinals, so the service depends on the declaration
	 * order of MemberType and TalkMode.
	 */
	public void performAction(ChannelAction type, long channelID,
							  MemberRequest request)
	{
		switch (type)
		{
			case ALSDKChannelManageKickMember:
				String username = request.memberId;
				service.kickMember(username);
				break;
			case ALSDKChannelManageElevateAdmin:
				service.changeUserType(request.memberId, MemberType.Administrator.ordinal());
				break;
			case ALSDKChannelManageCancelAdmin:
				service.changeUserType(request.memberId, MemberType.Common.ordinal());
				break;
			case ALSDKChannelManageMakeMemberMute:
				service.makeMemberMute(request.memberId);
				break;
			case ALSDKChannelManageMakeMemberUnMute:
				service.makeMemberUnMute(request.memberId);
				break;
			case ALSDKChannelManageMakeMemberDeaf:
				service.makeMemberDeaf(request.memberId);
				break;
			case ALSDKChannelManageMakeMemberUndeaf:
				service.makeMemberUnDeaf(request.memberId);
				break;
			case ALSDKChannelManageMakeMemberMuteAndDeaf:
				service.makeMemberMuteAndDeaf(request.memberId);
				break;
			case ALSDKChannelManageMakeMemberUnMuteAndDeaf:
				service.makeMemberUnMuteAndDeaf(request.memberId);
				break;
			case ALSDKChannelManageFreedomTalk:
				service.changeTalkMode(TalkMode.Freedom.ordinal());
				break;
			case ALSDKChannelManageAdminTalk:
				service.changeTalkMode(TalkMode.AdministratorOnly.ordinal());
				break;
		}
	}

	/**
	 * Maps each self-management VoiceAction to the matching service call; a value with no branch
	 * is ignored.
	 */
	public void handleVoiceAction(VoiceAction type)
	{
		if (type == VoiceAction.ALSDKVoiceManageStartTalking)
		{
			service.setRecording(true);
		}
		else if (type == VoiceAction.ALSDKVoiceManageStopTalking)
		{
			service.setRecording(false);
		}
		else if (type == VoiceAction.ALSDKVoiceManageSelfDeaf)
		{
			service.selfDeaf();
		}
		else if (type == VoiceAction.ALSDKVoiceManageSelfUnDeaf)
		{
			service.selfUnDeaf();
		}
		else if (type == VoiceAction.ALSDKVoiceManageSelfMute)
		{
			service.selfMute();
		}
		else if (type == VoiceAction.ALSDKVoiceManageSelfUnMute)
		{
			service.selfUnMute();
		}
		else if (type == VoiceAction.ALSDKVoiceManageSelfMuteAndDeaf)
		{
			service.selfMuteAndDeaf();
		}
		else if (type == VoiceAction.ALSDKVoiceManageSelfUnMuteAndDeaf)
		{

			service.selfUnMuteAndDeaf();
		}
	}

	/**
	 * The credentials are serialised to JSON and sent as the PASSWORD extra. If building the JSON
	 * throws, the method returns without starting the service.
	 */
	public void connect(ChannelToken token)
	{
		JSONObject jsonObject = new JSONObject();
		String password;
		try
		{
			jsonObject.put("appKey", AppInfo.appKey);
			jsonObject.put("voichannel_pwd", token.password == null ? "" : token.password);
			jsonObject.put("platform", AppInfo.platform);
			jsonObject.put("packageName", AppInfo.packageName);
			jsonObject.put("mobileId", AppInfo.deviceId);
			jsonObject.put("roomId", token.roomId);
			jsonObject.put("version", "1.5");
			jsonObject.put("password", loginInfo.getPassword());
			password = jsonObject.toString();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		// The CONNECT action and extras reach AiLiaoService through startService, so this path
		// works even before the binding completes.
		Intent intent = new Intent(context, AiLiaoService.class);
		intent.setAction("client.action.CONNECT");
		intent.putExtra("client.extra.USERNAME", loginInfo.getUserId());
		intent.putExtra("client.extra.PASSWORD", password);
		intent.putExtra("client.extra.HOST", token.ip);
		intent.putExtra("client.extra.PORT", token.port);
		intent.putExtra("client.extra.UDP_PORT", token.udpPort);
		intent.putExtra("client.extra.KEYSTORE_FILE", "");
		intent.putExtra("client.extra.KEYSTORE_PASSWORD", "");
		intent.putExtra("clien.extra.CHANNEL_ID", token.channelId);
		intent.putExtra("clien.extra.CHANNEL_PASSWORD", token.password);
		context.startService(intent);
	}

	/**
	 * Only logs and returns when setLoginInfo has not been called, since the SDK call needs the
	 * user id.
	 */
	public void modifyUserInfo(String string)
	{
		Globals.logError(this, "SDKModifyUserInformation:   " + string);
		if (loginInfo == null)
		{
			Globals.logError(this, "reg info is null");
			return;
		}
		sdkManager.modifyUserInfo(loginInfo.getUserId(), string);
	}

	/**
	 * Because the mode is saved only once, switching on restores the mode from before the first
	 * call. For example, if the first call sees MODE_NORMAL, switching off sets MODE_IN_CALL and
	 * switching on again returns to MODE_NORMAL.
	 */
	public void setSpeakerOn(boolean on)
	{
		if (context == null)
			return;
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// remember the original audio mode once so it can be restored later
		if (savedAudioMode == -1)
		{
			savedAudioMode = audioManager.getMode();
		}

		if (on)
		{
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(savedAudioMode);
		}
		else
		{
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}

	}

	/**
	 * Copies the array into a list for the SDK and needs setLoginInfo to have been called first.
	 */
	public void setUserNames(String[] usernames)
	{
		List<String> usernameList = new LinkedList<String>();
		Collections.addAll(usernameList, usernames);
		sdkManager.setUserNames(loginInfo.getUserId(), usernameList);
	}

	public LoginInfo getLoginInfo()
	{
		return loginInfo;
	}

	public void sendText(String t)
	{
		sdkManager.sendText(t);
	}

	public void setCanSpeak(boolean bCanSpeak)
	{
		// Sets the service's atomic flag and discards the previous value that getAndSet returns.
		service.bCanSpeak.getAndSet(bCanSpeak);
	}

	public void startTalk()
	{
		service.startTalking();
	}

	public void stopTalk()
	{
		service.stopTalking();
	}

	/**
	 * 加入频道
	 */
	public void joinChannel()
	{
		service.joinChannel(1, null);
	}

	public void disconnect()
	{
		// Does nothing when the service is not bound.
		if (service != null)
		{
			service.doConnectionDisconnect();
		}
	}

	public AiLiaoService getService()
	{
		return service;
	}
}
