/*
 * Shows the speaking-ban dialog for the owning RoomChatFragment when a message whose what equals
 * the fragment's banMessageWhat arrives, but only while the host activity is present and not
 * finishing.
 */
package com.sytetec.music.ui.room;

import android.os.Handler;
import android.os.Message;

import com.sytetec.music.R;
import com.sytetec.utils.format.TimeUtil;

class ChatHandler extends Handler {
    final RoomChatFragment fragment;

    ChatHandler(RoomChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && msg.what == fragment.banMessageWhat) {
            boolean islive = ((Boolean)msg.obj).booleanValue();
            // msg.obj must be a Boolean live flag. The dialog appears only when that flag is
            // false, arg1 equals banMessageArg and arg2 is positive; arg2 is formatted by
            // TimeUtil.afterTimeStr.
            if(!islive && !fragment.getActivity().isFinishing() && fragment.banMessageArg == msg.arg1 && msg.arg2 > 0) {
                fragment.showDialog(fragment.getString(R.string.room_banspeak_tips, new Object[]{TimeUtil.afterTimeStr(msg.arg2)}));
            }
        }

    }
}
