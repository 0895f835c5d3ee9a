/*
 * Turns a plan selection on the Vip screen into a confirm dialog. The plan at the chosen index is
 * tracked, and a message is built from its "cost" and "name". The buy button's
 * BuyVipDialogClickListener carries the plan on to vip.buyPlan, and no listener is passed for the
 * negative button.
 */
package com.sytetec.music.ui;

import com.sytetec.music.R;
import com.sytetec.music.api.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

class VipSelectListenerImpl implements Vip.PlanSelectListener {
    final Vip vip;

    VipSelectListenerImpl(Vip vip) {
        this.vip = vip;
    }

    @Override
    public void onPlanSelected(int position) {
        // The length check skips positions past the end, such as position 3 with 3 plans, and a
        // null plans list.
        if(vip.plans != null && position < vip.plans.length()){
            try {
                JSONObject item = vip.plans.getJSONObject(position);
                EventTracker.getInstance().trackVipBuy(item.getString("name"));
                String title = vip.getString(R.string.dialog_title_default);
                // A missing or non-numeric "cost", or a missing "name", throws before the dialog
                // is built, so no dialog appears and only the stack trace is printed.
                String message = vip.getString(R.string.dialog_buy_vip_text, item.getInt("cost"),item.getString("name"));
                String positive = vip.getString(R.string.dialog_btn_buy);
                String negative = vip.getString(R.string.dialog_btn_no);
                BuyVipDialogClickListener listener = new BuyVipDialogClickListener(this,item);
                vip.showConfirmDialog(title, message, positive, negative, listener, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
