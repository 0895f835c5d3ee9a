/*
 * Turns the outcome of a RoomManager chat request into a Message on chatFragment.handler, so the
 * fragment handles both paths in the handler's message loop. Both paths use what = banMessageWhat
 * with obj as a Boolean success flag. When the error code equals banMessageArg, the error path
 * also carries arg1 = banMessageArg and arg2 = the remaining seconds.
 */
package com.sytetec.music.ui.room;

import android.os.Message;
import android.text.TextUtils;

import com.sytetec.music.api.RoomManager;
import com.sytetec.music.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************************
 * 请求结果通过 handler 通知聊天界面
 *******************************************************/
class ChatApiCallback implements RoomManager.RoomListener {

    final RoomChatFragment chatFragment;

    ChatApiCallback(RoomChatFragment roomChatFragment) {
        this.chatFragment = roomChatFragment;
    }

    @Override
    public void onError(int errNo, String errMsg) {
        Logger.logDebug("FragmentRoomChat", "onError--->errNo:" + errNo
                + "  errMsg:" + errMsg);
        Message message = chatFragment.handler.obtainMessage();
        message.what = chatFragment.banMessageWhat;
        // arg1 stays 0 for any other error code, which lets the handler tell a ban apart from a
        // plain failure.
        if (errNo == chatFragment.banMessageArg) {
            message.arg1 = chatFragment.banMessageArg;
            if (!TextUtils.isEmpty(errMsg)) {
                try {
                    JSONObject obj = new JSONObject(errMsg);
                    // Updates the fragment's shared ban state as well as the message; a malformed
                    // message leaves arg2 at 0.
                    chatFragment.remainTime = (int) obj.getDouble("remain_time");
                    chatFragment.lastTimeStamp = System.currentTimeMillis();
                    message.arg2 = chatFragment.remainTime;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        message.obj = false;
        chatFragment.handler.sendMessage(message);
    }

    @Override
    public void onResult(JSONObject result) {
        Logger.logDebug("FragmentRoomChat",
                "onResponse:" + result.toString());
        // A missing or non-integer errno throws and leaves success false.
        boolean success = false;
        try {
            int errno = result.getInt("errno");
            if (errno == 0) {
                success = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message message = chatFragment.handler.obtainMessage();
        message.what = chatFragment.banMessageWhat;
        message.obj = success;
        chatFragment.handler.sendMessage(message);
    }
}
