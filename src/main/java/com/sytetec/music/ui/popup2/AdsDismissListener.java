/*
 * Records the shown ad's id as a flag in FlagStore each time an AdsDialog closes. Nothing is
 * stored when no data was bound or when the id key is missing.
 */
package com.sytetec.music.ui.popup2;

import android.content.DialogInterface;

import com.sytetec.music.api.FlagStore;

import org.json.JSONException;

class AdsDismissListener implements DialogInterface.OnDismissListener{
    final AdsDialog dialog;
    AdsDismissListener(AdsDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dialog.data != null) {
            try {
                FlagStore.getInstance().setFirstFlag(this.dialog.data.getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
