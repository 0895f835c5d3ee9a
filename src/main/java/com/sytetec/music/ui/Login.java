/*
 * Login screen for mobile number and password, with third-party login through WxLoginManager. The
 * inner PhoneInput and PasswordInput each bind to a sub-layout inside layoutLogin, look up the
 * same child ids within their own container and check their field. A login tap succeeds only when
 * both checks pass, and then hides the keyboard, shows a LoadingDialog and calls
 * ApiClient.loginMobile with a LoginCallback. The overrides at the end give BaseVerifyActivity its
 * action string and the field values for its verification flow.
 */
package com.sytetec.music.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.WxLoginManager;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.utils.format.FormatUtil;

public class Login extends BaseVerifyActivity implements OnClickListener{

	boolean initialized;
	View layoutLogin;
	Button loginButton;
	ImageButton wechatButton, qqButton, sinaButton;
	TextView forgotPswText, goRegText;
	PhoneInput phoneInput;
	PasswordInput pswInput;

	/**
	 * Builds a confirm dialog whose message includes the phone number; the register button goes to
	 * SmsCodeDialogListener, and cancel has no listener.
	 */
	void showMobileNotExist(final String phone, final String password){
		showConfirmDialog(getString(R.string.dialog_title_default), getString(R.string.login_mobile_not_exist, phone),
				getString(R.string.dialog_btn_register), getString(R.string.dialog_btn_cancel),
					new SmsCodeDialogListener(this), null);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forgot_psw:
			UriRouter.getInstance().startActivity(this, new Intent(this, ForgotPwd.class));
			break;
		case R.id.btn_logined:
			// Short-circuit order means the password is checked only after the phone passes, so at
			// most one tip toast appears per tap.
			if(phoneInput != null && pswInput != null && phoneInput.validate() && pswInput.validate()){
				String phone = phoneInput.getText();
				String password = pswInput.getText();
				// Hides the soft keyboard before the loading dialog goes up; a null service skips
				// this step and login still proceeds.
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(this
							.getWindow().getDecorView().getWindowToken(), 0);
				}
				LoadingDialog.show(this, R.string.login_task);
				// The callback is given the phone and password it was started with.
				ApiClient.getInstance().loginMobile(phone, password, new LoginCallback(this, phone, password));
			}
			break;
		case R.id.tv_go_reg:
			UriRouter.getInstance().startActivity(this, new Intent(this, Register.class));
			// Finishing removes Login from the back stack, so leaving Register doesn't come back
			// to this screen.
			finish();
			break;
		case R.id.ibtn_wechat:
			// The listener is set before the click is forwarded, so the WeChat result has
			// somewhere to go; no loading dialog is shown for WeChat, unlike Sina and QQ.
			WxLoginManager.getInstance().setLoginListener(new LoginTaskListener(this));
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
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		layoutLogin = findViewById(R.id.layout_login);
		forgotPswText = (TextView) findViewById(R.id.tv_forgot_psw);
		goRegText = (TextView) findViewById(R.id.tv_go_reg);
		loginButton = (Button) findViewById(R.id.btn_logined);
		wechatButton = (ImageButton) findViewById(R.id.ibtn_wechat);
		qqButton = (ImageButton) findViewById(R.id.ibtn_qq);
		sinaButton = (ImageButton) findViewById(R.id.ibtn_sina);
		forgotPswText.setOnClickListener(this);
		goRegText.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		wechatButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
		// Both helpers must bind after setContentView, because they look up their containers
		// inside layoutLogin; their other methods need the views set here.
		phoneInput = new PhoneInput(this);
		phoneInput.bindView(layoutLogin);
		pswInput = new PasswordInput(this);
		pswInput.bindView(layoutLogin);
		// opened with a known mobile number: prefill it and go to the password
		if("com.sytetec.music.action.mobiletologin".equals(getIntent().getAction())){
			String phone = getIntent().getStringExtra("mobile");
			phoneInput.setText(phone);
			pswInput.focusInput();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!initialized){
			initialized = true;
			setBackEnabled(true);
			setTitleText(getString(R.string.title_login));
		}
	}

	@Override
	String getAction2() {
		// Action string handed to BaseVerifyActivity for its SMS register flow.
		return "com.sytetec.music.action.actionsmsregister";
	}

	@Override
	String getMobile() {
		return phoneInput.getText();
	}

	@Override
	String getPassword() {
		return pswInput.getText();
	}
	
	/**
	 * Wraps the password sub-layout, which shows a key icon and hides the text tip, the opposite
	 * of PhoneInput.
	 */
	class PasswordInput{
		
		Context context;
		
		public PasswordInput(Context context){
			this.context = context;
		}
		
		View container;
		
		ImageView iconView;
		
		EditText inputView;
		
		TextView tipsView;
		
		String getText(){
			return inputView.getText().toString();
		}
		
		void bindView(View view){
			this.container = view.findViewById(R.id.view_input_psw);
			tipsView = (TextView) container.findViewById(R.id.tv_tips);
			iconView = (ImageView) container.findViewById(R.id.iv_tips);
			inputView = (EditText) container.findViewById(R.id.ed_input);
			tipsView.setVisibility(View.GONE);
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageResource(R.drawable.icon_key);
			inputView.setHint(R.string.hint_input_psw);
			// The password variation only applies together with the text class, and it masks the
			// typed characters.
			inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
		void focusInput(){
			this.inputView.requestFocus();
		}
		
		void clearInput(){
			this.inputView.setText("");
		}
		
		/**
		 * Any non-empty password passes; an empty one moves focus back to the field and shows a
		 * tip.
		 */
		boolean validate(){
			String password = getText();
			if(!TextUtils.isEmpty(password))
				return true;
			inputView.requestFocus();
			CustomToast.createToast(context,
					R.string.input_psw_tips, Toast.LENGTH_SHORT, true).show();
			return false;
		}
	}
	
	/**
	 * Wraps the phone sub-layout, showing the code header as text in place of the icon.
	 */
	class PhoneInput{
		
		Context context;
		
		public PhoneInput(Context context){
			this.context = context;
		}
		
		View container;
		
		ImageView iconView;
		
		EditText inputView;
		
		TextView tipsView;
		
		String getText(){
			return inputView.getText().toString();
		}
		
		void bindView(View view){
			this.container = view.findViewById(R.id.view_input_phone);
			tipsView = (TextView) container.findViewById(R.id.tv_tips);
			iconView = (ImageView) container.findViewById(R.id.iv_tips);
			inputView = (EditText) container.findViewById(R.id.ed_input);
			tipsView.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.GONE);
			tipsView.setText(R.string.phone_code_header);
			inputView.setHint(R.string.hint_input_phone);
			inputView.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		
		void setText(String phone){
			inputView.setText(phone);
		}
		
		/**
		 * Returns true only for a non-empty number that FormatUtil.isMobileNO accepts; an empty
		 * field and a badly formed number each get their own tip and refocus.
		 */
		boolean validate(){
			String mobile = getText();
			if(TextUtils.isEmpty(mobile)){
				inputView.requestFocus();
				CustomToast.createToast(context,
						R.string.input_phone_tips, Toast.LENGTH_SHORT, true).show();
			}
			else if(!FormatUtil.isMobileNO(mobile)){
				inputView.requestFocus();
				CustomToast.createToast(context,
						R.string.input_phone_format_tips, Toast.LENGTH_SHORT, true).show();
			}
			else
				return true;
			return false;
		}
	}
}
