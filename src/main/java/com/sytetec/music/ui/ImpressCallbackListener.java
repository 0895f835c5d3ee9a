/*
 * Holds the impression input panel and receives gift-sent details, but its callback takes no
 * action on any of the three objects.
 */
package com.sytetec.music.ui;

import com.sytetec.music.ui.popup.PresentPopupWindow;

import org.json.JSONObject;

class ImpressCallbackListener implements PresentPopupWindow.OnGiftSentDetailListener {

    final Impress.InputPanel holder;

    ImpressCallbackListener(Impress.InputPanel holder) {
        this.holder = holder;
    }

    @Override
    public void onGiftSentDetail(JSONObject data_in, JSONObject combo_data_in, JSONObject data_out) {
    }
}
