/*
 * Follow button handler: a logged-out user is sent to the login screen; otherwise the tap is
 * tracked and the follow request goes out with action 1.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.view.View;

import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;

class FollowClickListener implements View.OnClickListener {
    FollowClickListener(Anchor.ActionTabsSection panel) {
		this.panel = panel;
	}

	final Anchor.ActionTabsSection panel;

    @Override
    public void onClick(View arg0) {
        if (!UserManager.getInstance().isLoggedIn()) {
            //generate intent
            Intent intent = new Intent(panel.context, Login.class);
            UriRouter.getInstance().startActivity(panel.context, intent);
        } else {
            //add to statistics
            EventTracker.getInstance().trackEventInApp("TouchFollow");
            // The button changes style before any reply arrives; with action 1, an error in
            // FollowResponseCallback switches it back to styleFollow.
            panel.styleUnfollow();
            panel.sendAction(1);
        }
    }
}
