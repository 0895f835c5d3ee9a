/*
 * Waits 500 ms on money.handler, then lets PayMoneyDelayRunnable update the balance with the
 * selected text.
 */
package com.sytetec.music.ui;

class PayMoneyDelayListener implements PayMoney.ShareKeyCallback {

	final PayMoney money;

	PayMoneyDelayListener(PayMoney money) {
		this.money = money;
	}

	@Override
	public void onKeySelected(String text) {
		money.handler.postDelayed(new PayMoneyDelayRunnable(this, text), 500);
	}
}
