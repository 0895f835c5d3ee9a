/*
 * Bottom-sheet popup that offers four share targets and an optional report entry. Each target view
 * carries an integer tag from 0 to 3, which onClick parses and hands to
 * OnShareListener.onShareSelected. The report view has no tag, so clicking it opens a list dialog,
 * and its ReportClickListener sends the chosen reason to onReportSelected. Clicks do nothing until
 * setListener has been called. showWithAnimation places the popup at the bottom of the given
 * view's window and gives each target its own animation.
 */
package com.sytetec.music.ui.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;

import com.sytetec.music.R;
import com.sytetec.music.api.AnimationFactory;

public class SharePopup extends BasePopupWindow implements OnClickListener {

	@Override
	public void onClick(View v) {
		if (listener != null) {
			if (v.getTag() != null) {
				// Tags are set as Integers in initViews, so toString followed by parseInt gets the
				// index back; for example, the wechat view yields 1.
				int type = Integer.parseInt(v.getTag().toString());
				listener.onShareSelected(type);
			} else {
				if (v.getId() == R.id.layout_report) {
					showReportDialog();
				}
			}
		}
	}

	public static interface OnShareListener {
		public void onShareSelected(int which);
		public void onReportSelected(String reason);
	}

	Activity activity;
	View contentView;
	View weiboLayout,wechatLayout,wechatMomentsLayout,qzoneLayout;
	View reportLayout;

	OnShareListener listener;
	boolean reportVisible;

	public SharePopup(Activity activity) {
		super();
		this.activity = activity;
		initViews();
	}

	/**
	 * Runs from the constructor, and all view fields are filled here; the other methods
	 * dereference them.
	 */
	void initViews() {
		contentView = LayoutInflater.from(activity).inflate(
				R.layout.view_share, null);
		
		weiboLayout = contentView.findViewById(R.id.layout_weibo);
		wechatLayout = contentView.findViewById(R.id.layout_wechat);
		wechatMomentsLayout = contentView.findViewById(R.id.layout_wechatmoments);
		qzoneLayout = contentView.findViewById(R.id.layout_qzone);
		reportLayout = contentView.findViewById(R.id.layout_report);
		// A non-null background drawable is set together with setOutsideTouchable below, because
		// PopupWindow relies on a background to dismiss on an outside touch.
		setBackgroundDrawable(new BitmapDrawable(activity.getResources(),(Bitmap)null));
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.AppPopWindow_AnimBottomFast);
		this.setTouchable(true);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(contentView);
		// tag = share target index passed to the listener
		weiboLayout.setTag(0);
		wechatLayout.setTag(1);
		wechatMomentsLayout.setTag(2);
		qzoneLayout.setTag(3);
		weiboLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		wechatMomentsLayout.setOnClickListener(this);
		qzoneLayout.setOnClickListener(this);
		reportLayout.setOnClickListener(this);

	}

	public void showWithAnimation(View toShow) {
		if (toShow != null) {
			showAtLocation(toShow, Gravity.BOTTOM, 0, 0);
			// The popup is shown first, then each target gets an animation whose last argument
			// rises by 50 from one target to the next (300, 350, 400, 450).
			weiboLayout.setAnimation(AnimationFactory.getInstance()
					.createTranslateAnimation(0, 8f, 0, 0, 300));
			wechatLayout.setAnimation(AnimationFactory.getInstance()
					.createTranslateAnimation(0, 8f, 0, 0, 350));
			wechatMomentsLayout.setAnimation(AnimationFactory.getInstance()
					.createTranslateAnimation(0, 8f, 0, 0, 400));
			qzoneLayout.setAnimation(AnimationFactory.getInstance()
					.createTranslateAnimation(0, 8f, 0, 0, 450));
		}

	}

	public void setListener(OnShareListener listener) {
		this.listener = listener;
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden report entry takes up no space in the sheet.
	 */
	public void setReportVisible(boolean reportVisible) {
		this.reportVisible = reportVisible;
		if (reportVisible) {
			reportLayout.setVisibility(View.VISIBLE);
		} else {
			reportLayout.setVisibility(View.GONE);
		}
	}

	public void showReportDialog() {
		// Skipped when the activity is finishing, so no dialog is attached to a closing window.
		if (!activity.isFinishing()) {
			String[] reasons = activity.getResources().getStringArray(
					R.array.report_reason);
			AlertDialog dlg = new AlertDialog.Builder(activity).setTitle(R.string.dialog_report_title).setItems(reasons, new ReportClickListener(this,reasons)).create();
			dlg.setCanceledOnTouchOutside(true);
			dlg.show();
			// The title divider is looked up by name after show(), because the dialog builds its
			// views when shown. Where the platform has no such id, the lookup gives null and the
			// tint is skipped.
			View dividerv = (View) dlg.findViewById(dlg.getContext()
					.getResources().getIdentifier("android:id/titleDivider", null, null));
			// color:@color/divider_dialog_header
			if (dividerv != null) {
				dividerv.setBackgroundColor(activity.getResources().getColor(R.color.divider_dialog_header));
			}
		}
	}

}
