/*
 * Builds the "me" page: an info header with avatar, VIP-styled name and score, and a set of rows
 * that share one click listener. onCreateView fills the header from UserManager's stored user
 * info. Each onResume asks ApiClient for fresh info, and MeInfoCallback writes the reply into the
 * header views. followState and loaded let outside callers and async replies run before or after
 * the view exists without touching views that are not there yet.
 */
package com.sytetec.music.ui.room;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sytetec.music.R;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.utils.image.ImageUtil;
import com.sytetec.utils.listener.OnLazyClickListener;
import com.sytetec.widget.viptextview.VipTextView;

import org.json.JSONObject;

public class MeFragment extends BaseRoomFragment {

	/**
	 * Row views, each built from the same row layout, so child lookups such as tv_tag and iv_icon
	 * must be scoped to the row view.
	 */
	View localRecordView;
	View infoView;
	View followView;
	View inviteView;
	View freeView;
	View buyView;
	View vipView;
	View settingView;

	VipTextView nameView;
	TextView moneyView;
	NetworkImageView avatarView;

	/**
	 * Last follow badge state passed to setFollowNew, kept so onCreateView can apply a value that
	 * arrived before the view existed.
	 */
	int followState;
	/**
	 * Set to true only at the end of onCreateView; MeInfoCallback skips its update while this is
	 * false.
	 */
	boolean loaded;

	OnLazyClickListener clickListener = new MeClickListener(this);

	public void refreshLocalCount() {
		// The draft count is read even when the view is missing. The badge shows the number only
		// when it is above zero, so 3 shows "3" and 0 hides the badge.
		int count = InstantDatabase.getInstance().getTopicDraftCount();
		if (localRecordView != null) {
			TextView tv = (TextView) localRecordView.findViewById(R.id.tv_count);
			if (tv != null) {
				if (count > 0) {
					tv.setVisibility(View.VISIBLE);
					tv.setText("" + count);
				} else {
					tv.setVisibility(View.GONE);
				}
			}
		}
	}

	public void setFollowNew(int state) {
		followState = state;
		if (followView != null) {
			View newView = followView.findViewById(R.id.iv_new);
			if (newView != null) {
				// Only state 1 shows the "new" marker; any other value hides it.
				if (state == 1) {
					newView.setVisibility(View.VISIBLE);
				} else {
					newView.setVisibility(View.GONE);
				}
			}
		}
	}

	public void loadUserInfo() {
		// The reply arrives asynchronously in MeInfoCallback, which writes it into this fragment's
		// header views.
		ApiClient.getInstance().getUserInfo(new MeInfoCallback(this));
	}

	public void refreshMoney() {
		moneyView.setText(UserManager.getInstance().getScore());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so no container is attached here.
		View view = inflater.inflate(R.layout.view_me, null);
		localRecordView = view.findViewById(R.id.view_local_record);
		infoView = view.findViewById(R.id.view_info);
		followView = view.findViewById(R.id.view_follow);
		inviteView = view.findViewById(R.id.view_invite);
		freeView = view.findViewById(R.id.view_free);
		buyView = view.findViewById(R.id.view_buy);
		vipView = view.findViewById(R.id.view_vip);
		settingView = view.findViewById(R.id.view_setting);

		avatarView = (NetworkImageView) infoView.findViewById(R.id.iv_cover);
		nameView = (VipTextView) infoView.findViewById(R.id.tv_name);
		moneyView = (TextView) infoView.findViewById(R.id.tv_money);

		((TextView) localRecordView.findViewById(R.id.tv_tag))
				.setText(R.string.title_local_record);
		((ImageView) localRecordView.findViewById(R.id.iv_icon))
				.setImageResource(R.drawable.icon_records);
		((TextView) followView.findViewById(R.id.tv_tag))
				.setText(R.string.title_follow);
		((ImageView) followView.findViewById(R.id.iv_icon))
				.setImageResource(R.drawable.icon_followed);
		((TextView) inviteView.findViewById(R.id.tv_tag))
				.setText(R.string.title_invite);
		((ImageView) inviteView.findViewById(R.id.iv_icon))
				.setImageResource(R.drawable.icon_friends);
		((TextView) freeView.findViewById(R.id.tv_tag))
				.setText(R.string.title_free);
		((ImageView) freeView.findViewById(R.id.iv_icon))
				.setImageResource(R.drawable.icon_freecoins);
		((TextView) buyView.findViewById(R.id.tv_tag))
				.setText(R.string.title_buy);
		((ImageView) buyView.findViewById(R.id.iv_icon))
				.setImageResource(R.drawable.icon_creditcard);
		((TextView) vipView.findViewById(R.id.tv_tag)).setText(R.string.title_vip);
		((ImageView) vipView.findViewById(R.id.iv_icon))
				.setImageResource(R.drawable.icon_bevip);
		((TextView) settingView.findViewById(R.id.tv_tag))
				.setText(R.string.title_setting);
		((ImageView) settingView.findViewById(R.id.iv_icon))
				.setImageResource(R.drawable.icon_setting);

		// The avatar is sized through ScreenAdapter with a base size of 110, which scales it to
		// the current screen.
		ScreenAdapter.getInstance().setViewSize(avatarView, 110);

		// All eight rows share one MeClickListener, which dispatches on the view id.
		localRecordView.setOnClickListener(clickListener);
		infoView.setOnClickListener(clickListener);
		followView.setOnClickListener(clickListener);
		inviteView.setOnClickListener(clickListener);
		freeView.setOnClickListener(clickListener);
		buyView.setOnClickListener(clickListener);
		vipView.setOnClickListener(clickListener);
		settingView.setOnClickListener(clickListener);

		JSONObject userInfo = UserManager.getInstance().getUserInfo();
		avatarView.setDefaultImageResId(R.drawable.anchor_avatar_default);
		// Any exception here, such as a missing key or a null userInfo, is only printed. Fields
		// set before the failure keep their new values, and the later ones keep their layout
		// defaults.
		try {
			nameView.setVip(UserManager.getInstance().isVipActive());
			nameView.setText(userInfo.getString("first_name"));
			moneyView.setText(userInfo.getString("score"));

			String url = userInfo.getString("avatar");
			// The avatar load is skipped for an empty URL, leaving the default avatar image.
			if (!TextUtils.isEmpty(url)) {
				avatarView
						.setImageUrl(
								url,
								ImageUtil.get(getActivity()).getImageLoader());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Replays the state stored before the view existed, now that followView is present.
		setFollowNew(followState);
		refreshLocalCount();
		loaded = true;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the header picks up changes made on screens opened from this
		// page.
		loadUserInfo();
	}
}
