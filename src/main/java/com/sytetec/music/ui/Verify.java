/*
 * Handles SMS code verification for a mobile number passed in the intent. A 60-second countdown
 * starts on create and keeps the resend link disabled until it finishes. Sending and checking
 * codes go through SMSSDK with country code "86" when SmsManager reports ready, and through
 * SmsManager otherwise; replies arrive on an SmsEventListener registered on each resume and
 * unregistered on each pause. A code delivered by the SMS receiver is placed into the input on the
 * UI thread.
 */
package com.sytetec.music.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.SMSReceiver.SMSVerifyCodeListener;

import com.sytetec.music.R;
import com.sytetec.music.api.SmsManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;

public class Verify extends BaseActivity implements OnClickListener,
		SMSVerifyCodeListener {
	boolean hasLoaded;
	CodeCountDownTimer countDownTimer;
	TextView sendCodeView;
	TextView tipsView;
	EditText codeInput;
	Button verifyButton;
	EventHandler smsHandler;
	String mobile;
	String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		sendCodeView = (TextView) findViewById(R.id.tv_get_code);
		tipsView = (TextView) findViewById(R.id.tv_tips);
		codeInput = (EditText) findViewById(R.id.ed_input);
		verifyButton = (Button) findViewById(R.id.btn_verify);
		// Disabled until the countdown's onFinish enables it, so a code cannot be re-requested
		// during the first minute.
		sendCodeView.setClickable(false);
		sendCodeView.setOnClickListener(this);
		verifyButton.setOnClickListener(this);

		initSmsHandler();
		// 60000 ms in total with a tick every 1000 ms.
		countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
		countDownTimer.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!hasLoaded) {
			hasLoaded = true;
			setBackEnabled(true);
			setTitleText(getString(R.string.title_verify));
			mobile = getIntent().getStringExtra("mobile");
			password = getIntent().getStringExtra("pwd");
			SpannableString tips = new SpannableString(getString(
					R.string.input_code_mobile_tips, mobile));
			ForegroundColorSpan colorGrey = new ForegroundColorSpan(
					getResources().getColor(R.color.text_black_second));
			ForegroundColorSpan colorGreen = new ForegroundColorSpan(
					getResources().getColor(R.color.text_green_first));
			// Fixed spans: characters 0 to 2 grey, 3 to 7 green and from 8 to the end grey, so the
			// formatted tips string must be at least 8 characters long.
			tips.setSpan(colorGrey, 0, 3,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tips.setSpan(colorGreen, 3, 8,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tips.setSpan(colorGrey, 8, tips.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tipsView.setText(tips);
		}
		// Registered on every resume and removed in onPause, so the handler is active only while
		// the screen is in the foreground.
		SmsManager.getInstance().registerHandler(smsHandler);
	}

	void initSmsHandler() {
		smsHandler = new SmsEventListener(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		SmsManager.getInstance().unregisterHandler(smsHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_code:
			// The loading dialog is shown before either send path and is not dismissed in this
			// method.
			LoadingDialog.show(this, R.string.send_hold_tips);
			if (SmsManager.getInstance().isReady()) {
				SMSSDK.getVerificationCode("86", mobile);
			} else {
				SmsManager.getInstance().sendCode(mobile);
			}
			break;
		case R.id.btn_verify:
			submitCode();
			break;
		default:
			break;
		}
	}

	class CodeCountDownTimer extends CountDownTimer {

		/**
		 * 
		 * @param millisInFuture
		 *            总时间
		 * @param countDownInterval
		 *            间隔
		 */
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			sendCodeView.setClickable(true);
			sendCodeView.setTextColor(getResources().getColor(
					R.color.text_blue_first));
			sendCodeView.setText(getString(R.string.resend_code_tips));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeView.setClickable(false);
			sendCodeView.setTextColor(getResources().getColor(
					R.color.text_black_second));
			// Shows whole seconds left by integer division: 59500 ms displays 59.
			sendCodeView.setText(String.format(
					getString(R.string.resend_code_time_tips),
					millisUntilFinished / 1000));
		}
	}

	@Override
	public void receiveVerifyCode(final String code) {
		if (!TextUtils.isEmpty(code)) {
			// runOnUiThread makes the text update happen on the UI thread whichever thread
			// delivers the code; empty codes are ignored.
			runOnUiThread(new SetTextRunnable(this, code));
		}
	}

	boolean submitCode() {
		boolean flag = true;
		String code = codeInput.getText().toString();
		// Empty input returns false and refocuses the field; otherwise a loading dialog is shown
		// and the code goes through the same ready check used for sending.
		if (TextUtils.isEmpty(code)) {
			CustomToast.createToast(this, R.string.input_code_tips,
					0).show();
			codeInput.requestFocus();
			flag = false;
		} else {
			LoadingDialog.show(this, R.string.verify_hold_tips);
			if (SmsManager.getInstance().isReady()) {
				SMSSDK.submitVerificationCode("86", mobile, code);
			} else {
				SmsManager.getInstance().verifyCode(mobile, code);
			}
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any loading dialog and stops the countdown so no later tick touches the views
		// after destroy.
		LoadingDialog.dismiss();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

}
