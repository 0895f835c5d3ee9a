/*
 * Collects a phone number for password recovery and requests a verification code for it. onCreate
 * relabels a generic input layout (tip text, hint, phone keyboard) and calls initEventHandler from
 * the base class. The submit button leads to onClick, which validates the number before asking for
 * a code. The base class reads the number back through getMobile.
 */
package com.sytetec.music.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.sytetec.music.R;
import com.sytetec.music.api.SmsManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.utils.format.FormatUtil;

public class ForgotPwd extends BaseVerifyActivity implements View.OnClickListener {
	boolean tipsShown;
	Button submitButton;
	TextView tipsView;
	EditText phoneInput;

	@Override
	String getMobile() {
		return phoneInput.getText().toString();
	}

	@Override
	String getPassword() {
		// This screen collects no password, so the base class always receives an empty string
		// here.
		return "";
	}

	@Override
	String getAction2() {
		return "com.sytetec.music.action.forgotpwd";
	}

	/**
	 * Checks for an empty field first, then the format via FormatUtil.isMobileNO. On either
	 * failure it refocuses the input, shows a matching toast and returns false, so no code request
	 * is sent.
	 */
	boolean validatePhone() {
		String phone = phoneInput.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			phoneInput.requestFocus();
			CustomToast.createToast(this, R.string.input_phone_tips, 0, true).show();
			return false;
		}
		if (!FormatUtil.isMobileNO(phone)) {
			phoneInput.requestFocus();
			CustomToast.createToast(this, R.string.input_phone_format_tips, 0, true).show();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (validatePhone()) {
				LoadingDialog.show(this, R.string.req_hold_tips);
				// When SmsManager reports not ready, the request goes through SmsManager.sendCode;
				// otherwise SMSSDK is called directly.
				if(!SmsManager.getInstance().isReady()) {
					SmsManager.getInstance().sendCode(getMobile());
				} else {
					SMSSDK.getVerificationCode("86", getMobile());
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpwd);
		submitButton = (Button) findViewById(R.id.btn_submit);
		tipsView = (TextView) findViewById(R.id.tv_tips);
		phoneInput = (EditText) findViewById(R.id.ed_input);
		tipsView.setVisibility(View.VISIBLE);
		tipsView.setText(R.string.phone_code_header);
		phoneInput.setHint(R.string.hint_input_phone);
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		submitButton.setOnClickListener(this);
		initEventHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag makes the title and back button get set only on the first resume of this
		// instance.
		if (!tipsShown) {
			tipsShown = true;
			setTitleText(getString(R.string.forgot_password_tips));
			setBackEnabled(true);
		}
	}
}
