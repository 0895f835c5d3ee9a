/*
 * Click handler for the other section of Setting. A click on the suggest row is tracked as
 * feedback and opens the Feedback screen with the holder's context; other views are ignored.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.view.View;

import com.sytetec.music.R;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;
import com.sytetec.utils.listener.OnLazyClickListener;

class SettingSuggestClick extends OnLazyClickListener {

	final Setting.OtherHolder otherHolder;

	SettingSuggestClick(Setting.OtherHolder otherHolder) {
		this.otherHolder = otherHolder;
	}

	@Override
	public void onClickView(View v) {
		switch (v.getId()) {
		case R.id.layout_suggest:
			EventTracker.getInstance().trackSetting("feedback");
			UriRouter.getInstance().startActivity(
					this.otherHolder.context,
					new Intent(this.otherHolder.context, Feedback.class));
			break;
		}
	}
}
