/*
 * Dialog button listener that shows the input panel's dialog anchored at its send button for
 * whichever button is pressed.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class ImpressDeleteDialogListener implements DialogInterface.OnClickListener {

    final Impress.InputPanel holder;

    ImpressDeleteDialogListener(Impress.InputPanel holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        holder.getDialog().showAt(holder.sendButton);
    }
}
