/*
 * Bottom sheet offering two payment choices, each a layout tagged with an integer type. showAt
 * opens the sheet at the bottom of the parent and gives each option its own translate animation
 * from AnimationFactory. A click reports the tag to the OnPayTypeListener. onClick never dismisses
 * the sheet, so it stays open after a choice.
 */
package com.sytetec.music.ui.popup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.sytetec.music.R;
import com.sytetec.music.api.AnimationFactory;

/**
 * The sheet is full-width with wrapped height and slides in with the fast bottom animation style.
 */
public class PayPopupWindow extends BasePopupWindow implements OnClickListener {

	Activity activity;
	OnPayTypeListener listener;
	View contentView;
	View alipayLayout, wechatLayout;

	public PayPopupWindow(Activity activity) {
		this.activity = activity;
		initView();
	}

	void initView() {
		contentView = LayoutInflater.from(activity).inflate(
				R.layout.view_popmenu_pay, null);
		alipayLayout = contentView.findViewById(R.id.layout_alipay);
		wechatLayout = contentView.findViewById(R.id.layout_wechat);

		setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap)null));
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// Uses the same fast bottom animation style as the gift sheet.
		setAnimationStyle(R.style.AppPopWindow_AnimBottomFast);

		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(contentView);

		// tags: 0 = alipay, 1 = wechat
		alipayLayout.setTag(0);
		wechatLayout.setTag(1);
		alipayLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
	}

	public void showAt(View parent) {
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		// The two animation calls differ only in their final value, 300 for this row and 350 for
		// the next.
		alipayLayout.setAnimation(
                AnimationFactory.getInstance().createTranslateAnimation(
                        0f,
                        8f,
                        0f,
                        0f,
                        300L));
		wechatLayout.setAnimation(
                AnimationFactory.getInstance().createTranslateAnimation(
                        0f,
                        8f,
                        0f,
                        0f,
                        350L));
	}

	public void setListener(OnPayTypeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Needs both a tag and a listener; otherwise the click is ignored. The tag is parsed from
		// its string form, so 0 reports the first option and 1 the second.
		if (v.getTag() != null && listener != null) {
			listener.onPayTypeSelected(Integer.parseInt(v.getTag().toString()));
		}
	}

	public interface OnPayTypeListener {
		public void onPayTypeSelected(int payType);
	}
}
