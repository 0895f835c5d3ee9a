/*
 * Runs after a gift is sent from the present popup. It tracks the gift, reloads the gift list for
 * the profile in panel.info, and, when the send also returned instant-chat data, tells the sender
 * they can now chat directly with the anchor and activates the chat style. Nothing happens if
 * panel.info is null.
 */
package com.sytetec.music.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.popup.PresentPopupWindow;
import com.sytetec.music.ui.toast.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

class InstantChatCallback implements PresentPopupWindow.OnGiftSentDetailListener {
    InstantChatCallback(Anchor.ActionTabsSection panel) {
		this.panel = panel;
	}

	final Anchor.ActionTabsSection panel;

    @Override
    public void onGiftSentDetail(JSONObject gift, JSONObject detail, JSONObject instant) {
		if (panel.info != null) {
			try {
				EventTracker.getInstance().trackSendPresent(gift.getString("name"), "anchor");
				panel.anchor.presentSection.loadGifts(panel.info.getString("id"));

				final String anchorId = panel.anchor.anchorInfo.getString("id"); // get current anchor id
				final String nickname = panel.anchor.anchorInfo.getString("first_name");
				String name = panel.anchor.anchorInfo.getString("username");
				// The display name prefers first_name and falls back to username when first_name
				// is empty.
				if (!TextUtils.isEmpty(nickname)) {
					name = nickname;
				}
				// Show a reminder Toast for obtaining direct chat qualification
				if (instant != null && !UserManager.getInstance().isCurrentUser(anchorId)) {
					CustomToast.createToast(panel.anchor,
							panel.anchor.getResources().getString(R.string.instant_get_chat, name),
										Toast.LENGTH_SHORT).show();
					panel.anchor.actionSection.styleActiveChat();
				}
			} catch (JSONException e) {
				// A missing field in the gift or anchor JSON stops the remaining steps and is only
				// logged.
				e.printStackTrace();
			}
		}
	}
}
