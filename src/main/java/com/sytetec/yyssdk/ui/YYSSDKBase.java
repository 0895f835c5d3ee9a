/*
 * Base Activity that registers itself with YysSDK while alive and sets up a shared title bar whose
 * views are found by resource name through Res. Subclasses call the initTitleBar methods after
 * their layout is set, because each one looks up its views with findViewById. Each button is
 * configured from an ENUM_TYPE, which sets its text or image, tags it with that type, and attaches
 * either the given listener or the shared one. The bar itself is sized once, on the first
 * onResume.
 */
package com.sytetec.yyssdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.sytetec.yyssdk.YysSDK;
import com.sytetec.yyssdk.common.Env;
import com.sytetec.yyssdk.common.Res;
import com.sytetec.yyssdk.widget.AlwaysMarqueeTextView;

public class YYSSDKBase extends Activity {

	public enum ENUM_POSITION{POSITION_LEFT, POSITION_RIGHT, POSITION_CENTER}
	public enum ENUM_TYPE{IBTN_BACK, IBTN_SEARCH_CANCEL, BTN_SEARCH, BTN_OK, BTN_PUSH, BTN_CLOSE, BTN_UPLOAD, PB_LOADING, NONE}
	/**
	 * Makes the title-bar sizing in onResume run only on the first resume of this instance.
	 */
	boolean isInitialize;
	View layout_titlebar;
	AlwaysMarqueeTextView tv_titlebar_title;
	ImageButton ibtn_titlebar_left, ibtn_titlebar_right;
	Button btn_titlebar_search, btn_titlebar_left, btn_titlebar_right;
	ProgressBar pb_titlebar_loading;

	/**
	 * Relies on the ENUM_TYPE tag set by initBtn or initIbtn: a view with another tag type throws
	 * ClassCastException and a null tag throws NullPointerException. Only the back, cancel and
	 * close types act here, so other types need their own listener to do anything.
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch ((ENUM_TYPE) v.getTag()) {
			case IBTN_BACK:
			case IBTN_SEARCH_CANCEL:
			case BTN_CLOSE:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	private void initBtn(Button btn, ENUM_TYPE type){
		initBtn(btn, type, null);
	}
	
	/**
	 * NONE hides the button with INVISIBLE, so it keeps its layout space. Only the OK, PUSH,
	 * UPLOAD and CLOSE types replace the text; any other type keeps the layout's text.
	 */
	private void initBtn(Button btn, ENUM_TYPE type, OnClickListener l) {
		if (type != ENUM_TYPE.NONE) {
			if (type == ENUM_TYPE.BTN_OK) {
				btn.setText(getString(Res.get().getStringId("yyssdk_tip_next")));
			}else if (type == ENUM_TYPE.BTN_PUSH) {
				btn.setText(getString(Res.get().getStringId("yyssdk_tip_save")));
			}else if (type == ENUM_TYPE.BTN_UPLOAD) {
				btn.setText(getString(Res.get().getStringId("yyssdk_upload_accompany")));
			}else if (type == ENUM_TYPE.BTN_CLOSE) {
				btn.setText(getString(Res.get().getStringId("yyssdk_close")));
			}
			btn.setTag(type);
			if (l != null) {
				btn.setOnClickListener(l);
			} else {
				btn.setOnClickListener(onClickListener);
			}
			btn.setVisibility(View.VISIBLE);
		} else {
			btn.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The matching initTitleBarBtn call must come first, otherwise the field is still null here
	 * and the call throws.
	 */
	public void initBtnClickable(ENUM_POSITION mode, boolean clickable){
		switch (mode) {
		case POSITION_LEFT:
			btn_titlebar_left.setClickable(clickable);
			break;
		case POSITION_RIGHT:
			btn_titlebar_right.setClickable(clickable);
			break;
		case POSITION_CENTER:
			btn_titlebar_search.setClickable(clickable);
			break;
		}
	}
	/**
	 * CENTER does nothing because there is no centre image button.
	 */
	public void initIbtnClickable(ENUM_POSITION mode, boolean clickable){
		switch (mode) {
		case POSITION_LEFT:
			ibtn_titlebar_left.setClickable(clickable);
			break;
		case POSITION_RIGHT:
			ibtn_titlebar_right.setClickable(clickable);
			break;
		case POSITION_CENTER:
			break;
		}
	}

	/**
	 * Uses the overloads without a listener, so all three buttons get the shared listener.
	 */
	public void initTitleBarBtn(ENUM_TYPE center, ENUM_TYPE left, ENUM_TYPE right) {
		btn_titlebar_search = (Button) findViewById(Res.get().getIdId("btn_titlebar_search"));
		btn_titlebar_left = (Button) findViewById(Res.get().getIdId("btn_titlebar_left"));
		btn_titlebar_right = (Button) findViewById(Res.get().getIdId("btn_titlebar_right"));
		initBtn(btn_titlebar_search, center);
		initBtn(btn_titlebar_left, left);
		initBtn(btn_titlebar_right, right);
	}
	

	public void initTitleBarBtnCenter(ENUM_TYPE center, OnClickListener l) {
		btn_titlebar_search = (Button) findViewById(Res.get().getIdId("btn_titlebar_search"));
		initBtn(btn_titlebar_search, center, l);
	}
	

	public void initTitleBarBtnLeft(ENUM_TYPE left, OnClickListener l) {
		btn_titlebar_left = (Button) findViewById(Res.get().getIdId("btn_titlebar_left"));
		initBtn(btn_titlebar_left, left, l);
	}

	public void initTitleBarBtnRight(ENUM_TYPE right, OnClickListener l) {
		btn_titlebar_right = (Button) findViewById(Res.get().getIdId("btn_titlebar_right"));
		initBtn(btn_titlebar_right, right, l);
	}

	/**
	 * Returns 0 for any type other than back and cancel.
	 */
	private int getIbtnImage(ENUM_TYPE type) {
		int resId = 0;
		switch (type) {
		case IBTN_BACK:
			resId = Res.get().getDrawableId("yyssdk_icon_nav_back");
			break;
		case IBTN_SEARCH_CANCEL:
			resId = Res.get().getDrawableId("yyssdk_search_cancel_down");
			break;
		}
		return resId;
	}

	private void setImageScaleLength(View v, ENUM_TYPE type) {
		switch (type) {
		case IBTN_BACK:
			break;
		case IBTN_SEARCH_CANCEL:
			// The cancel icon is scaled to 88 by 88 through Env, while the back icon keeps its
			// layout size.
			Env.get().setViewScaleLength(v, 88, 88);
			break;
		case PB_LOADING:
			Env.get().setViewSquareScaleLength(v, 66);
			break;
		default:
			break;
		}
	}

	/**
	 * Passes a null listener, so the image button gets the shared listener.
	 */
	private void initIbtn(ImageButton ibtn, ENUM_TYPE type){
		initIbtn(ibtn, type, null);
	}

	private void initIbtn(ImageButton ibtn, ENUM_TYPE type, OnClickListener l) {
		if (type != ENUM_TYPE.NONE) {
			ibtn.setImageResource(getIbtnImage(type));
			setImageScaleLength(ibtn, type);
			ibtn.setTag(type);
			if (l != null) {
				ibtn.setOnClickListener(l);
			} else {
				ibtn.setOnClickListener(onClickListener);
			}
			ibtn.setVisibility(View.VISIBLE);
		} else {
			ibtn.setVisibility(View.INVISIBLE);
		}
	}

	public void initTitleBarIbtn(ENUM_TYPE left, ENUM_TYPE right) {
		ibtn_titlebar_left = (ImageButton) findViewById(Res.get().getIdId("ibtn_titlebar_left"));
		ibtn_titlebar_right = (ImageButton) findViewById(Res.get().getIdId("ibtn_titlebar_right"));
		initIbtn(ibtn_titlebar_left, left);
		initIbtn(ibtn_titlebar_right, right);
	}

	public void initTitleBarIbtnLeft(ENUM_TYPE left, OnClickListener l) {
		ibtn_titlebar_left = (ImageButton) findViewById(Res.get().getIdId("ibtn_titlebar_left"));
		initIbtn(ibtn_titlebar_left, left, l);
	}

	public void initTitleBarIbtnRight(ENUM_TYPE right, OnClickListener l) {
		ibtn_titlebar_right = (ImageButton) findViewById(Res.get().getIdId("ibtn_titlebar_right"));
		initIbtn(ibtn_titlebar_right, right, l);
	}

	public void initTitleBarTitle(String title) {
		tv_titlebar_title = (AlwaysMarqueeTextView) findViewById(Res.get().getIdId("tv_titlebar_title"));
		tv_titlebar_title.setText(title);
		tv_titlebar_title.setVisibility(View.VISIBLE);
	}

	/**
	 * Valid only after showTitleBarLoading, which is the method that looks up this view.
	 */
	public void closeTitleBarLoading() {
		pb_titlebar_loading.setVisibility(View.INVISIBLE);
	}

	public void showTitleBarLoading() {
		pb_titlebar_loading = (ProgressBar) findViewById(Res.get().getIdId("pb_titlebar_right"));
		setImageScaleLength(pb_titlebar_loading, ENUM_TYPE.PB_LOADING);
		pb_titlebar_loading.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so registration lasts only while the activity
		// exists.
		YysSDK.get().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		YysSDK.get().removeActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// For example, the bar becomes the full screen width wide and Env.getScaleLength(88) high.
		if (!isInitialize) {
			isInitialize = true;
			layout_titlebar = findViewById(Res.get().getIdId("layout_titlebar"));
			Env.get().setViewLength(layout_titlebar, Env.get().getScreenWidth(), Env.get().getScaleLength(88));
		}
	}
}
