/*
 * Handles taps on the rows of the "me" page and opens the matching screen through UriRouter, using
 * the owning fragment's activity as the context. Each case builds its own Intent. A view id that
 * matches no case does nothing.
 */
package com.sytetec.music.ui.room;

import android.content.Intent;
import android.view.View;

import com.sytetec.music.R;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.Anchor;
import com.sytetec.music.ui.Daren;
import com.sytetec.music.ui.FollowList;
import com.sytetec.music.ui.LocalRecord;
import com.sytetec.music.ui.PayMoney;
import com.sytetec.music.ui.Setting;
import com.sytetec.music.ui.Vip;
import com.sytetec.utils.listener.OnLazyClickListener;

class MeClickListener extends OnLazyClickListener {
	final MeFragment owner;

	MeClickListener(MeFragment meFragment) {
		owner = meFragment;
	}

	@Override
	public void onClickView(View button) {
		// Stays null for any id outside the switch, and nothing is started then.
		Intent intent = null;
		switch (button.getId()) {
			case R.id.view_info: // 打开个人主页
				// Only this row logs an in-app event, and it does so before the anchor page opens.
				EventTracker.getInstance().trackEventInApp(
						"OpenAnchorSelf");
				intent = new Intent(owner.getActivity(), Anchor.class);
				// The user's JSONObject is passed as its string form, so the receiving screen has
				// to parse it back into JSON.
				intent.putExtra("anchor", UserManager.getInstance()
						.getUserInfo().toString());
				intent.setAction("com.sytetec.music.action.anchorformuser");
				UriRouter.getInstance().startActivity(owner.getActivity(), intent);
				break;
			case R.id.view_local_record:
				intent = new Intent(owner.getActivity(), LocalRecord.class);
				UriRouter.getInstance().startActivity(owner.getActivity(), intent);
				break;
			case R.id.view_follow:
				intent = new Intent(owner.getActivity(), FollowList.class);
				UriRouter.getInstance().startActivity(owner.getActivity(), intent);
				break;
			case R.id.view_invite:
				intent = new Intent(owner.getActivity(), Daren.class);
				UriRouter.getInstance().startActivity(owner.getActivity(), intent);
				break;
			case R.id.view_free:
				intent = new Intent(owner.getActivity(), PayMoney.class);
				// The free and buy rows open the same PayMoney screen and differ only in this
				// "position" extra: 1 for free, 0 for buy.
				intent.putExtra("position", 1);
				UriRouter.getInstance().startActivity(owner.getActivity(), intent);
				break;
			case R.id.view_buy:
				intent = new Intent(owner.getActivity(), PayMoney.class);
				intent.putExtra("position", 0);
				UriRouter.getInstance().startActivity(owner.getActivity(), intent);
				break;
			case R.id.view_vip:
				intent = new Intent(owner.getActivity(), Vip.class);
				UriRouter.getInstance().startActivity(owner.getActivity(), intent);
				break;
			case R.id.view_setting:
				intent = new Intent(owner.getActivity(), Setting.class);
				UriRouter.getInstance().startActivity(owner.getActivity(), intent);
				break;
		}
	}
}
