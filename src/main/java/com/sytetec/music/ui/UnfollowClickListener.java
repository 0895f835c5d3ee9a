/*
 * Unfollow button handler: logged-out users go to the login screen; logged-in users have the tap
 * tracked and get a confirmation dialog instead of an immediate request.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.view.View;

import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;

class UnfollowClickListener implements View.OnClickListener {
    UnfollowClickListener(Anchor.ActionTabsSection panel) {
		this.panel = panel;
	}

	final Anchor.ActionTabsSection panel;

    @Override
    public void onClick(View v) {
        if (!UserManager.getInstance().isLoggedIn()) {
            //generate intent
            Intent intent = new Intent(panel.context, Login.class);
            UriRouter.getInstance().startActivity(panel.context, intent);
        } else {
            //add to statistics
            EventTracker.getInstance().trackEventInApp("TouchFollowCannel");
            // Nothing is sent here; the request depends on what the user picks in the dialog.
            panel.showUnfollowDialog();
        }
    }
}
