/*
 * Opens the Login screen through UriRouter when a room item in the hot hall header is tapped,
 * using the context of the item's view rather than the tapped view.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.view.View;

import com.sytetec.music.api.UriRouter;
import com.sytetec.utils.listener.OnLazyClickListener;

class LoginClickListener extends OnLazyClickListener {

    final HotHall.HeaderView.RoomItem item;

    LoginClickListener(HotHall.HeaderView.RoomItem item) {
        this.item = item;
    }

    @Override
    public void onClickView(View v) {
        Intent i = new Intent(item.itemView.getContext(), Login.class);
        UriRouter.getInstance().startActivity(item.itemView.getContext(), i);
    }
}
