/*
 * Checks that a cancel answer from WeChat, arriving as an activity start aimed at WXEntryActivity,
 * is routed by that activity to the flow that is waiting for it. In the login flow, the cancel
 * must close the loading dialog and leave the user logged out. In the share flow, the listener
 * must receive the response through its request callback. answer() turns the next started activity
 * into a created WXEntryActivity, so each request has to be issued before answer() is called.
 */
package com.sytetec.music.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sytetec.music.Singletons;
import com.sytetec.music.api.ShareManager;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.api.WxLoginManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat's answers (the stand-in's cancel) reach the login wait or the share listener. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void aCancelEndsTheLoginWaitOrReachesTheShareListener() throws Exception {
		// Clears the process-wide managers first, because the assertions below depend on their
		// login state and listener.
		Singletons.reset();
		Activity screen = Robolectric.setupActivity(Activity.class);
		LoadingDialog.show(screen);
		WxLoginManager.getInstance().loginWeChat();
		// Creating the answering activity handles the answer at once and finishes the activity.
		assertTrue(answer().isFinishing());
		assertFalse(LoadingDialog.dialog.isShowing());
		assertFalse(UserManager.getInstance().isLoggedIn());

		final List<String> codes = new ArrayList<String>();
		ShareManager.getInstance().setListener(new ShareManager.ShareListener() {
			public void onWxResult(BaseResp resp, Intent intent) {
				codes.add("result " + resp.errCode);
			}

			public void onWxRequest(BaseResp req, Intent intent) {
				codes.add("request " + req.errCode);
			}

			public void onShareError(String error) {
			}
		});
		// The share request runs before answer(), so that a started activity is waiting to be
		// taken.
		ShareManager.getInstance().shareWechatFriend("歌", "一起听", "http://www.musicapp.example/", "", null);
		answer();
		// The cancel reaches onWxRequest, not onWxResult, and reaches it exactly once.
		assertEquals(List.of("request " + BaseResp.ErrCode.ERR_USER_CANCEL), codes);
	}

	/** The activity WeChat (its stand-in) starts with its answer. */
	static WXEntryActivity answer() {
		// getNextStartedActivity removes the intent it returns, so each call handles one answer;
		// when none is queued, the getComponent call throws.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
	}
}
