/*
 * Receives WeChat SDK callbacks, routes them, and closes at once. onCreate registers with the app
 * id from WechatManager, then hands the launching intent to the SDK with this activity as the
 * handler. onResp picks its path from WechatManager's pending action. A successful login or bind
 * goes to WxLoginManager along with this activity's intent, and any other success goes to
 * ShareManager's listener. A failed login or bind dismisses the shared LoadingDialog, while other
 * failures go to the listener's onWxRequest.
 */
package com.sytetec.music.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.sytetec.music.api.ShareManager;
import com.sytetec.music.api.WxLoginManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.wechat.WechatManager;
import com.sytetec.music.wechat.WechatManager.WechatAction;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, WechatManager.appId, false);
		api.registerApp(WechatManager.appId);
		api.handleIntent(getIntent(), this);
		// finish() follows handleIntent directly, so the activity shows no UI of its own.
		this.finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed because the handlers below pass getIntent() on, and they must see
		// this newest intent rather than the launching one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			if (WechatManager.getInstance().getPendingAction() == WechatAction.WXLOGIN) {
				// 微信登录
				handleWechatLogin(resp);
			} else if (WechatManager.getInstance().getPendingAction() == WechatAction.WXBIND) {
				// 微信绑定
				handleWechatBind(resp);
			} else {
				if(ShareManager.getInstance().getListener()!=null){
					ShareManager.getInstance().getListener().onWxResult(resp,getIntent());
				}
			}
		} else {
			if (WechatManager.getInstance().getPendingAction() == WechatAction.WXLOGIN
					|| WechatManager.getInstance().getPendingAction() == WechatAction.WXBIND) {
				// A failed or cancelled login or bind only closes the loading spinner; nothing
				// here passes the error code further.
				LoadingDialog.dismiss();
			}else{
				if(ShareManager.getInstance().getListener()!=null){
					ShareManager.getInstance().getListener().onWxRequest(resp,getIntent());
				}
			}
		}
	}

	
	private void handleWechatLogin(BaseResp resp) {	
		WxLoginManager.getInstance().handleWxAuthIntent(getIntent());
	}
	
	private void handleWechatBind(BaseResp resp) {		
		WxLoginManager.getInstance().handleWxBindIntent(getIntent());
	}
}
