/*
 * Sets a new password for the mobile number passed in the "mobile" intent extra. Submit checks the
 * single password field and, if it passes, calls ApiClient.changePassword with that mobile and
 * text, with ResetPwdCallback receiving the reply.
 */
package com.sytetec.music.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.sytetec.music.R;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;

public class ResetPwd extends BaseActivity implements View.OnClickListener {

	boolean initialized;

	String mobile;

	Button submitButton;
	ImageView iconView;
	EditText inputEdit;

	void resetPassword(String password) {
		LoadingDialog.show(this, R.string.change_password_task);
		ApiClient.getInstance().changePassword(mobile, password,
				new ResetPwdCallback(this));
	}

	/**
	 * Uses the same rules as Register's password row. Empty text and a wrong length each refocus
	 * the field and show their own toast, so a 16-character password passes and 17 characters
	 * fail.
	 */
	boolean validatePassword() {
		boolean result = false;
		String password = inputEdit.getText().toString();
		if (TextUtils.isEmpty(password)) {
			inputEdit.requestFocus();
			CustomToast.createToast(this, R.string.input_psw_tips, 0, true)
					.show();
		} else {
			if (password.length() >= 6 && password.length() <= 16) {
				result = true;
			} else {
				inputEdit.requestFocus();
				CustomToast.createToast(this,
						R.string.input_pwd_length_tips, 0, true).show();
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (validatePassword()) {
				LoadingDialog.show(this, R.string.req_hold_tips);
				resetPassword(inputEdit.getText().toString());
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpwd);

		submitButton = (Button) findViewById(R.id.btn_submit);
		iconView = (ImageView) findViewById(R.id.iv_tips);
		inputEdit = (EditText) findViewById(R.id.ed_input);

		iconView.setVisibility(View.VISIBLE);
		iconView.setImageResource(R.drawable.icon_key);

		inputEdit.setHint(R.string.input_pwd_length_hint);
		inputEdit.setInputType(0x81);

		submitButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!initialized) {
			initialized = true;
			setTitleText(getString(R.string.title_reset_password));
			setBackEnabled(true);
			// The mobile is read once, on the first resume. getStringExtra gives null when the
			// extra is absent, and that null is what resetPassword would send.
			mobile = getIntent().getStringExtra("mobile");
		}
	}

}
