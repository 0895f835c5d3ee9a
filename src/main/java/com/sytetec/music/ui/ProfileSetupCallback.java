/*
 * Handles the reply to a profile update sent from the profile screen. An error shows a failure
 * toast and leaves the user on the screen. Success shows a confirmation toast, opens Home and
 * finishes the profile screen. Cached replies are accepted but change nothing.
 */
package com.sytetec.music.ui;

import com.sytetec.music.R;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class ProfileSetupCallback implements RestCallback.OnResponseCallback {

	final Profile owner;

	ProfileSetupCallback(Profile owner) {
		this.owner = owner;
	}

	@Override
	public void onError(String msg) {
		CustomToast.createToast(owner, R.string.update_profile_fail,
				1).show();
	}

	@Override
	public void onCache(Object data) {
		onCacheLoaded((JSONObject) data);
	}

	public void onCacheLoaded(JSONObject data) {
	}

	@Override
	public void onSuccess(Object data) {
		onProfileUpdated((JSONObject) data);
	}

	public void onProfileUpdated(JSONObject profile) {
		CustomToast.createToast(owner, R.string.update_profile_success,
				0).show();
		UriRouter.getInstance().startActivity(Home.class);
		owner.finish();
	}

}
