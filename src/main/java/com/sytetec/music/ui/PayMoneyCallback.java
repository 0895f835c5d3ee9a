/*
 * On a key selection, closes the loading dialog, shows moneyLayout and animates tuhaoImage in.
 * After 2000 ms on money.handler, PayResultRunnable hides the layout and updates the balance.
 */
package com.sytetec.music.ui;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.sytetec.music.R;
import com.sytetec.music.ui.dialog.LoadingDialog;

class PayMoneyCallback implements PayMoney.TaskKeyCallback {

	final PayMoney money;

	PayMoneyCallback(PayMoney money) {
		this.money = money;
	}

	@Override
	public void onKeySelected(String text) {
		LoadingDialog.dismiss();
		money.moneyLayout.setVisibility(View.VISIBLE);
		money.tuhaoImage.startAnimation(AnimationUtils.loadAnimation(money, R.anim.fade_in_scale));
		money.handler.postDelayed(new PayResultRunnable(this, text), 2000);
	}

}
