/*
 * Opens the shared pay popup at the clicked button and binds its choice to a new MoneyPayCallback
 * for the row's current order.
 */
package com.sytetec.music.adapter;

import android.view.View;

class MoneyClickListener implements View.OnClickListener {

    private final MoneyAdapter.MoneyHolder holder;

    MoneyClickListener(MoneyAdapter.MoneyHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.adapter.dialog.showAt(v);
        // holder.item is read at click time, so a recycled row pays for the order it now displays.
        holder.adapter.dialog.setListener(holder.adapter.new MoneyPayCallback(
                holder.item));
    }
}
