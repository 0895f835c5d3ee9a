/*
 * A themed two-button dialog whose content comes from string resource ids. Callers set ids and a
 * listener before the dialog is first shown. onCreate then inflates the layout, binds the views
 * and calls init, which copies the stored ids into the views. Each visible button dismisses the
 * dialog first and then reports done or cancel to the listener.
 */
package com.sytetec.yyssdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytetec.yyssdk.common.Res;

public class CustomDialog extends Dialog {
	
	private TextView tv_title;
	private TextView tv_text;
	private Button btn_commit;
	private Button btn_negative;
	
	/**
	 * String resource ids for the content. A value of 0 means unset: init skips the title and
	 * hides nothing, and a button keeps its layout default unless its id is non-zero.
	 */
	private int title;
	private int text;
	private int commit;
	private int negative;
	
	public CustomDialog(Context context) {
	    super(context, Res.get().getStyleId("yyssdk_style_custom_dialog"));
	}
	
	
	/**
	 * Runs only from onCreate, after the views are bound. Setters called after the dialog has been
	 * created change only the fields, not the views on screen.
	 */
	private void init() {
        if (title != 0) {
			tv_title.setText(title);
		}
        
		tv_text.setText(text);
		if (commit != 0) {
			btn_commit.setText(commit);
			btn_commit.setVisibility(View.VISIBLE);
			btn_commit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the listener runs, so the callback sees it
					// already closing and may open another dialog.
					CustomDialog.this.dismiss();
					if (mOnClickTipListener != null) {
						mOnClickTipListener.done();
					}
				}
			});
		}
		if (negative != 0) {
			btn_negative.setText(negative);
			btn_negative.setVisibility(View.VISIBLE);
			btn_negative.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CustomDialog.this.dismiss();
					if (mOnClickTipListener != null) {
						mOnClickTipListener.cancel();
					}
				}
			});
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.get().getLayoutId("yyssdk_dialog_custom"));
		tv_title = (TextView) findViewById(Res.get().getIdId("tv_title"));
		tv_text = (TextView) findViewById(Res.get().getIdId("tv_text"));
		btn_commit = (Button) findViewById(Res.get().getIdId("btn_commit"));
		btn_negative = (Button) findViewById(Res.get().getIdId("btn_negative"));
		init();
	}
	
	public void setCommit(int commit) {
		this.commit = commit;
	}
	
	public void setNegative(int negative) {
		this.negative = negative;
	}
	
	public void setText(int text) {
		this.text = text;
	}
	
	/**
	 * Replaces Dialog's own title handling: the id is only stored, and it reaches tv_title in
	 * init.
	 */
	@Override
	public void setTitle(int title) {
		this.title = title;
	}
	
	public interface OnClickTipListener{
		public void done();
		public void cancel();
	}
	
	/**
	 * May stay null; both click handlers check it before calling it.
	 */
	OnClickTipListener mOnClickTipListener;
	
	public void setOnClickTipListener( OnClickTipListener l) {
		mOnClickTipListener = l;
	}

}
