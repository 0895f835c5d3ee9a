/*
 * Reacts after a present is sent on a topic. It logs the gift and reloads the present tab for the
 * topic. When the topic owner is someone else and a chair came back, it shows a toast that the
 * chat was granted and shows the chat button.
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

class TopicInstantChatCallback implements PresentPopupWindow.OnGiftSentDetailListener {
    final Topic.TopicTabHolder holder;

    TopicInstantChatCallback(Topic.TopicTabHolder topicTabHolder) {
        holder = topicTabHolder;
    }

    @Override
    public void onGiftSentDetail(JSONObject gift, JSONObject userInfo, JSONObject chair) {
        String userID;
        try {
            // With no topic loaded nothing happens, not even the event log.
            if (holder.topic != null) {
                EventTracker.getInstance().trackSendPresent(gift.getString("name"), "topic");
                holder.owner.preTabHolder.loadPresents(holder.topic.getString("id"));
                userID = holder.topic.getJSONObject("user").getString("id");
                String nickname = holder.topic.getJSONObject("user").getString("first_name");
                String username = holder.topic.getJSONObject("user").getString("username");
                // Falls back to username when first_name is empty. For example, an empty
                // first_name with username "dj" shows "dj" in the toast.
                if (TextUtils.isEmpty(nickname)) {
                    nickname = username;
                }
                // A gift on one's own topic, or one with no chair, shows no toast and no chat
                // button.
                if (!UserManager.getInstance().isCurrentUser(userID) && chair != null) {
                    CustomToast.createToast(holder.owner, holder.owner.getResources().getString(R.string.instant_get_chat, new Object[]{nickname}), Toast.LENGTH_SHORT).show();
                    holder.owner.playerHolder.showChatButton();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
