/*
 * Hides the sample panel it was created for whenever the bound view is tapped.
 */
package com.sytetec.music.ui;

import android.view.View;

class ImpressCloseClickListener implements View.OnClickListener{
    final Impress.SamplePanel holder;

    ImpressCloseClickListener(Impress.SamplePanel holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.hidePanel();
    }
}
