/*
 * Runs the sign-up screen. It has a phone field and a password field, each wrapped in a small
 * helper that binds its own included layout and checks its text, plus taps for third-party
 * sign-in, the user agreement and switching to login. Tapping register checks the phone, then the
 * password, shows a loading dialog and passes the phone text to ApiClient.checkMobile, with
 * RegisterCallback receiving the reply. Both helpers must be bound in onCreate before any click or
 * getter runs, because their EditText fields stay null until bindView.
 */
package com.sytetec.music.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.OnlineParamsManager;
import com.sytetec.music.api.WxLoginManager;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.utils.format.FormatUtil;

public class Register extends BaseVerifyActivity implements
		android.view.View.OnClickListener {

	boolean initialized;

	TextView agreementView, goLoginView;

	ImageButton wechatButton, qqButton, sinaButton;
	Button registerButton;

	View layoutReg;

	PhoneInput phoneInput;
	PasswordInput passwordInput;

	/**
	 * Needs a Context for its toasts, and bindView must run before getInput or validateInput.
	 */
	class PhoneInput {

		EditText editText;
		TextView tipsView;
		ImageView iconView;

		View inputView;
		Context context;

		public PhoneInput(Context context) {
			this.context = context;
		}

		String getInput() {
			return editText.getText().toString();
		}

		/**
		 * Looks up tv_tips, iv_tips and ed_input inside the view_input_phone container, not the
		 * whole root, because the password row reuses the same ids and a root lookup could hit the
		 * wrong row.
		 */
		void bindView(View root) {
			inputView = root.findViewById(R.id.view_input_phone);
			tipsView = (TextView) inputView.findViewById(R.id.tv_tips);
			iconView = (ImageView) inputView.findViewById(R.id.iv_tips);
			editText = (EditText) inputView.findViewById(R.id.ed_input);

			tipsView.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.GONE);

			tipsView.setText(R.string.phone_code_header);

			editText.setHint(R.string.hint_input_phone);
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		}

		/**
		 * Returns true only for non-empty text that FormatUtil.isMobileNO accepts. On either
		 * failure it refocuses the field and shows the toast for that failure, so each call shows
		 * at most one toast.
		 */
		boolean validateInput() {
			boolean result = false;
			String input = getInput();
			if (TextUtils.isEmpty(input)) {
				editText.requestFocus();
				CustomToast
						.createToast(context, R.string.input_phone_tips, 0, true)
						.show();
			} else {
				if (!FormatUtil.isMobileNO(input)) {
					editText.requestFocus();
					CustomToast
							.createToast(context,
									R.string.input_phone_format_tips, 0, true).show();
				} else {
					result = true;
				}
			}
			return result;
		}

	}

	class PasswordInput {
		EditText editText;
		TextView tipsView;
		ImageView iconView;

		View inputView;
		Context context;

		public PasswordInput(Context context) {
			this.context = context;
		}

		String getInput() {
			return editText.getText().toString();
		}

		/**
		 * Accepts lengths 6 to 16 inclusive, so 5 characters fail, 6 and 16 pass, and 17 fail.
		 * Empty text gets its own toast before the length check.
		 */
		boolean validateInput() {
			boolean result = false;
			String input = getInput();
			if (TextUtils.isEmpty(input)) {
				editText.requestFocus();
				CustomToast
						.createToast(context, R.string.input_psw_tips, 0, true).show();
			} else {
				if (input.length() >= 6 && input.length() <= 16) {
					result = true;
				} else {
					editText.requestFocus();
					CustomToast
							.createToast(context, R.string.input_pwd_length_tips, 0, true)
							.show();
				}
			}
			return result;
		}

		void bindView(View root) {
			inputView = root.findViewById(R.id.view_input_psw);
			tipsView = (TextView) inputView.findViewById(R.id.tv_tips);
			iconView = (ImageView) inputView.findViewById(R.id.iv_tips);
			editText = (EditText) inputView.findViewById(R.id.ed_input);

			tipsView.setVisibility(View.GONE);
			iconView.setVisibility(View.VISIBLE);

			iconView.setImageResource(R.drawable.icon_key);

			editText.setHint(R.string.input_pwd_length_hint);
			editText.setInputType(0x81);
		}

	}

	/**
	 * Calls ApiClient.checkMobile with the phone text, and what follows depends on
	 * RegisterCallback.
	 */
	private void sendSmsCode(String phone) {
		ApiClient.getInstance().checkMobile(phone, new RegisterCallback(this));
	}

	/**
	 * These overrides hand BaseVerifyActivity the live field text and a fixed action string.
	 * Calling them before onCreate binds the inputs would throw.
	 */
	@Override
	String getMobile() {
		return phoneInput.getInput();
	}

	@Override
	String getPassword() {
		return passwordInput.getInput();
	}

	@Override
	String getAction2() {
		return "com.sytetec.music.action.actionsmsregister";
	}

	/**
	 * The mobile is formatted into the message and also given to the positive button's
	 * MobileLoginClickListener. The negative button gets no listener.
	 */
	void showMobileExistDialog(String mobile) {
		showConfirmDialog(getString(R.string.dialog_title_default),
				getString(R.string.register_mobile_exist, mobile),
				getString(R.string.dialog_btn_login),
				getString(R.string.dialog_btn_cancel),
				new MobileLoginClickListener(this, mobile), null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// finish() after starting Login keeps this screen from staying beneath it on the back
		// stack.
		case R.id.tv_go_login:
			// jump to login page
			Intent intent = new Intent(this, Login.class);
			UriRouter.getInstance().startActivity(this, intent);
			finish();
			break;
		case R.id.ibtn_wechat:
			// The listener is set before the click is forwarded, so the WeChat result has a
			// receiver. The Sina and QQ branches set none here and show a loading dialog instead.
			WxLoginManager.getInstance().setLoginListener(
					new RegisterLoginCallback(this));
			WxLoginManager.getInstance().onWechatLoginClicked(this);
			break;
		case R.id.ibtn_sina:
			LoadingDialog.show(this, R.string.login_task);
			WxLoginManager.getInstance().loginWithSinaWeibo(this);
			break;
		case R.id.ibtn_qq:
			LoadingDialog.show(this, R.string.login_task);
			WxLoginManager.getInstance().loginWithQZone(this);
			break;
		case R.id.tv_agm:
			String url = OnlineParamsManager.getInstance().getParam(
					"user_license_url", null);

			// "".endsWith(url) is true only when url is empty, so the web view opens only for a
			// non-null, non-empty license URL. Otherwise the tap does nothing.
			if (url != null && !"".endsWith(url)) {
				Intent it = new Intent(this, MyWebView.class);
				it.putExtra("url", url);
				UriRouter.getInstance().startActivity(this, it);
			}
			break;
		case R.id.btn_reg:
			// Because of short-circuit order, the password is checked only if the phone passes, so
			// a bad phone gives one toast, not two.
			if (phoneInput != null
					&& passwordInput != null
					&& phoneInput.validateInput()
					&& passwordInput.validateInput()) {
				LoadingDialog.show(this, R.string.req_hold_tips);
				sendSmsCode(phoneInput.getInput());
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		layoutReg = this.findViewById(R.id.layout_reg);
		/** It is the Find view by id. */
		agreementView = (TextView) this.findViewById(R.id.tv_agm);
		goLoginView = (TextView) this.findViewById(R.id.tv_go_login);
		registerButton = (Button) this.findViewById(R.id.btn_reg);
		wechatButton = (ImageButton) this.findViewById(R.id.ibtn_wechat);
		qqButton = (ImageButton) this.findViewById(R.id.ibtn_qq);
		sinaButton = (ImageButton) this.findViewById(R.id.ibtn_sina);

		agreementView.setOnClickListener(this);
		goLoginView.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		wechatButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);

		phoneInput = new PhoneInput(this);
		phoneInput.bindView(layoutReg);
		passwordInput = new PasswordInput(this);
		passwordInput.bindView(layoutReg);

		initEventHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!initialized) {
			initialized = true;
			setBackEnabled(true);
			setTitleText(getString(R.string.title_reg));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
