/*
 * Runs on money.handler after the delay and passes the stored text to updateBalance, with no
 * layout changes.
 */
package com.sytetec.music.ui;

class PayMoneyDelayRunnable implements Runnable {

	final PayMoneyDelayListener listener;

	private final String text;

	PayMoneyDelayRunnable(PayMoneyDelayListener listener, String text) {
		this.listener = listener;
		this.text = text;
	}

	@Override
	public void run() {
		listener.money.updateBalance(text);
	}
}
