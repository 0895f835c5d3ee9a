/*
 * Dialog button handler that switches the follow controls to their unfollow style and then sends
 * action 0 through the action tabs panel.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class CloseAnchorDialogListener implements DialogInterface.OnClickListener {
    CloseAnchorDialogListener(Anchor.ActionTabsSection panel) {
		this.panel = panel;
	}

	final Anchor.ActionTabsSection panel;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        panel.styleUnfollow();
        panel.sendAction(0);
    }
}
