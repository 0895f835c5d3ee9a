/*
 * Receives the user info reply requested by MeFragment.loadUserInfo and, on success, fills the
 * fragment's header with the name, VIP style, score and avatar. Errors are ignored.
 */
package com.sytetec.music.ui.room;

import android.text.TextUtils;

import com.sytetec.music.R;
import com.sytetec.music.api.UserManager;
import com.sytetec.tools.rest.RestCallback;
import com.sytetec.utils.image.ImageUtil;

import org.json.JSONException;
import org.json.JSONObject;

class MeInfoCallback implements RestCallback.OnResponseCallback {
	final MeFragment owner;

	MeInfoCallback(MeFragment meFragment) {
		owner = meFragment;
	}

	@Override
	public void onCache(Object data) {
		showCache((JSONObject) data);
	}

	@Override
	public void onError(String error) {

	}

	@Override
	public void onSuccess(Object data) {
		showUserInfo((JSONObject) data);
	}

	public void showUserInfo(JSONObject userInfo) {
		// Returns early until the fragment's onCreateView has finished, because the header views
		// are null before then.
		if (!owner.loaded) {
			return;
		}
		owner.avatarView.setDefaultImageResId(R.drawable.anchor_avatar_default);
		try {
			owner.nameView.setVip(UserManager.getInstance().isVipActive());
			owner.nameView.setText(userInfo.getString("first_name"));
			owner.moneyView.setText(userInfo.getString("score"));

			String url = userInfo.getString("avatar");
			if (!TextUtils.isEmpty(url)) {
				owner.avatarView.setImageUrl(url,
						ImageUtil.get(owner.getActivity()).getImageLoader());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void showCache(JSONObject userInfo) {

	}
}
