/*
 * Handles the server reply to a follow (action 1) or other action from the action tabs. Success
 * only restyles the button when the reply carries result 1, using styleUnfollow after action 1 and
 * styleFollow otherwise. On error the opposite style is restored and a failure toast appears,
 * except that a follow error whose JSON body has errno 5002 opens the follow-limit dialog instead.
 * Cached replies are ignored.
 */
package com.sytetec.music.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class FollowResponseCallback implements RestCallback.OnResponseCallback {
    FollowResponseCallback(Anchor.ActionTabsSection panel, int action) {
		this.panel = panel;
		this.action = action;
	}

	private final int action;
	final Anchor.ActionTabsSection panel;

    @Override
    public void onCache(Object result) {
        onCacheResult((JSONObject) result);
    }

    public void onCacheResult(JSONObject o) {
        //do NOTHING
    }

    public void handleFollowResult(JSONObject result) {
        try {
            // A reply without result 1, or with a non-int result, leaves the current style as it
            // is.
            if (result != null && result.has("result") && result.getInt("result") == 1) {
                if (action == 1) {
                    panel.styleUnfollow();
                } else {
                    panel.styleFollow();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {

        if (action == 1) {
            panel.styleFollow();
            if (!TextUtils.isEmpty(error)) {
                try {
                    // The error text is parsed as JSON; a non-JSON error throws, is logged, and
                    // falls through to the generic toast.
                    JSONObject o = new JSONObject(error);
                    if(o.has("errno")&&(o.getInt("errno")==5002))
                    {
                        panel.showFollowLimitDialog();
                        // Returning here skips the follow_fail toast.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            CustomToast.createToast(panel.context, R.string.follow_fail, Toast.LENGTH_SHORT).show();
        } else {
            panel.styleUnfollow();
            CustomToast.createToast(panel.context, R.string.unfollow_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(Object result) {
        handleFollowResult((JSONObject) result);
    }
}
