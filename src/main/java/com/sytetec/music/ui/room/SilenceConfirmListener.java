/*
 * A dialog click listener that passes the stored user to fragment.silenceUser.
 */
package com.sytetec.music.ui.room;

import android.content.DialogInterface;

import org.json.JSONObject;

/******************************************************
 * 静音 确定
 *******************************************************/
class SilenceConfirmListener implements DialogInterface.OnClickListener {
    private final JSONObject userInfo;
    final ListenFragment fragment;

    SilenceConfirmListener(ListenFragment listenfragment, JSONObject userInfo) {
        this.fragment = listenfragment;
        this.userInfo = userInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is not checked, so any dialog button wired to this listener starts the silencing
        // request.
        fragment.silenceUser(userInfo);
    }
}
