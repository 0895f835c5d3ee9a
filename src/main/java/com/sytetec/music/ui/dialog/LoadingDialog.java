/*
 * Keeps one shared spinner dialog in a static field. Every show overload ends in the four-argument
 * form, and dismiss hides the dialog only while it is showing.
 */
package com.sytetec.music.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

import com.sytetec.music.R;

public class LoadingDialog {

	public static ProgressDialog dialog;
	
	public static void dismiss() {
		if(dialog!=null){
			if(dialog.isShowing()){
				try{
					dialog.dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void show(Activity activity) {
		show(activity, activity.getString(R.string.loading));
	}

	public static void show(Activity activity, int resId) {
		show(activity, activity.getString(resId));
	}

	public static void show(Activity activity, String message) {
		show(activity, message,true);
	}
	
	public static void show(Activity activity, String message,boolean isCancelable) {
		try {
			// The dialog is reused only when it is hidden and belongs to the same activity. A
			// visible dialog, or one tied to another activity, is dismissed and replaced.
			if (dialog != null && dialog.getContext().equals(activity) && !dialog.isShowing()) {
				dialog.show();
			} else {
				if(dialog!=null){
					dialog.dismiss();
					dialog = null;
				}
				dialog = ProgressDialog
						.show(activity, "", message, false, isCancelable);
				dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
				dialog.setCanceledOnTouchOutside(false);
			}
		} catch (Exception e) {

		}
		
	}

}
