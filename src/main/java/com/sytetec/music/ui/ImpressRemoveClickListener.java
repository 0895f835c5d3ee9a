/*
 * On a tap on a view that carries a JSONObject tag, records a removal event and passes that object
 * to the info panel's markRemoved. Views without a tag are ignored.
 */
package com.sytetec.music.ui;

import android.view.View;

import com.sytetec.music.api.EventTracker;

import org.json.JSONObject;

class ImpressRemoveClickListener implements View.OnClickListener {

    final Impress.InfoPanel holder;

    ImpressRemoveClickListener(Impress.InfoPanel holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            EventTracker.getInstance().trackEventInApp("TouchImpressionRemove");
            JSONObject jo = (JSONObject) v.getTag();
            holder.markRemoved(jo);
        }
    }
}
