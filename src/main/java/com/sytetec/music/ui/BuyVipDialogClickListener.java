/*
 * Confirm-dialog listener that buys the plan chosen in VipSelectListenerImpl by calling
 * vip.buyPlan with the plan JSON captured when the dialog was built, whichever button index is
 * reported.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

import org.json.JSONObject;

class BuyVipDialogClickListener implements DialogInterface.OnClickListener {
    final VipSelectListenerImpl vipSelectListenerImpl;
    private final JSONObject item;

    BuyVipDialogClickListener(VipSelectListenerImpl vipSelectListenerImpl, JSONObject item) {
        this.vipSelectListenerImpl = vipSelectListenerImpl;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        vipSelectListenerImpl.vip.buyPlan(item);
    }
}
