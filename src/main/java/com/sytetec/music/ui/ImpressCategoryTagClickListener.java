/*
 * Copies a tapped sample tag into the impression input: the "tag" string of the view's JSONObject
 * tag is trimmed and set as the input text.
 */
package com.sytetec.music.ui;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class ImpressCategoryTagClickListener implements View.OnClickListener{
    final Impress.SamplePanel holder;

    ImpressCategoryTagClickListener(Impress.SamplePanel holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Untagged views are ignored. A missing "tag" string is logged and leaves the input
        // unchanged.
        if (v.getTag() != null) {
            // 填充到输入框
            try {
                JSONObject jo = (JSONObject) v.getTag();
                holder.impress.inputPanel.setInputText(jo.getString("tag").trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
