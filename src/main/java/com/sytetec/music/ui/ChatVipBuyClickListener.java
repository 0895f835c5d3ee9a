/*
 * Dialog listener that tracks the tap and opens the Vip screen from the Anchor screen, passing the
 * promoter id given at construction as the "promotorId" extra. It makes no login check, and the
 * button index is not read.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;

class ChatVipBuyClickListener implements DialogInterface.OnClickListener {
    final Anchor anchor;
    private final String promoterId;

    ChatVipBuyClickListener(Anchor anchor,String promoterId) {
        this.anchor = anchor;
        this.promoterId = promoterId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventTracker.getInstance().trackEventInApp("TouchChatVipBuy");
        Intent intent = new Intent(anchor,Vip.class);
        intent.putExtra("promotorId",promoterId);
        UriRouter.getInstance().startActivity(anchor,intent);
    }
}
