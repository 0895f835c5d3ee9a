package com.sytetec.music.ui;

import android.view.View;

class PayResultRunnable implements Runnable {

	final PayMoneyCallback listener;

	private final String text;

	PayResultRunnable(PayMoneyCallback listener, String text) {
		this.listener = listener;
		this.text = text;
	}

	@Override
	public void run() {
		// Hide the layout before handing the selected text to updateBalance.
		listener.money.moneyLayout.setVisibility(View.GONE);
		listener.money.updateBalance(text);
	}
}
