/*
 * A dialog click listener that passes the stored user to fragment.removeUser.
 */
package com.sytetec.music.ui.room;

import android.content.DialogInterface;

import org.json.JSONObject;

/******************************************************
 * 移除用户 确定
 *******************************************************/
class RemoveUserConfirmListener implements DialogInterface.OnClickListener {
    private final JSONObject userInfo;
    final ListenFragment fragment;

    RemoveUserConfirmListener(ListenFragment listenFragment,
                              JSONObject userInfo) {
        this.fragment = listenFragment;
        this.userInfo = userInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is not checked, so the removal runs for whichever dialog button this listener is
        // attached to.
        fragment.removeUser(userInfo);
    }
}
