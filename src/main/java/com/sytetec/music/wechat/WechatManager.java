package com.sytetec.music.wechat;

/**
 * The app's WeChat registration and the action last sent to WeChat, so that the reply coming back
 * to WXEntryActivity can be told apart (login, bind, or a share to moments or a friend).
 * The app id and secret are the app's own and are not in the code: these are placeholders.
 */
public class WechatManager {

	public enum WechatAction {
		WXLOGIN, WXBIND, WXMOMENT, WXFRIEND
	}

	public static String appId = "wx_app_id";
	public static String appSecret = "wx_app_secret";
	/** Sent as the auth request's state and compared on the reply. */
	public static String appScope = "diange_wx_login";

	static WechatManager instance;
	private WechatAction pendingAction;

	public static WechatManager getInstance() {
		if (instance == null) {
			instance = new WechatManager();
		}
		return instance;
	}

	public void setPendingAction(WechatAction action) {
		pendingAction = action;
	}

	public WechatAction getPendingAction() {
		return pendingAction;
	}
}
