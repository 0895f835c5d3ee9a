/*
 * Handles the reply to a RoomManager request for chatFragment. Success calls showWaiting. Error
 * code 5002 with a JSON message stores the remaining ban time on the fragment and, when that time
 * is positive, shows a dialog with it.
 */
package com.sytetec.music.ui.room;

import android.text.TextUtils;

import com.sytetec.music.R;
import com.sytetec.music.api.RoomManager;
import com.sytetec.utils.format.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************************
 * 上麦回调，被禁言时提示剩余时间
 *******************************************************/
class BanSpeakCallback implements RoomManager.RoomListener {

    final RoomChatFragment chatFragment;

    BanSpeakCallback(RoomChatFragment roomChatFragment) {
        this.chatFragment = roomChatFragment;
    }

    @Override
    public void onResult(JSONObject result) {
        chatFragment.showWaiting();
    }

    @Override
    public void onError(int errNo, String errMsg) {
        // Only code 5002 with a non-empty message is handled; any other error is dropped silently.
        if (errNo == 5002 && (!TextUtils.isEmpty(errMsg))) {
            try {
                JSONObject obj = new JSONObject(errMsg);
                // A fractional value is truncated by the int cast, e.g. 90.7 becomes 90.
                chatFragment.remainTime = (int) obj.getDouble("remain_time");
                // Records the moment remainTime was read, kept alongside it on the fragment.
                chatFragment.lastTimeStamp = System.currentTimeMillis();
                if (chatFragment.remainTime > 0)
                    chatFragment.showDialog(chatFragment.getString(R.string.room_banspeak_mic_tips,
                            TimeUtil.afterTimeStr(chatFragment.remainTime)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
