/*
 * Handles the response to reporting a topic. It dismisses the loading dialog, then shows the done
 * toast on success or the error toast on failure, without reading the response body. Cached
 * responses are ignored.
 */
package com.sytetec.music.ui;

import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

class ReportCallback implements RestCallback.OnResponseCallback {
	final Anchor.TopicSection anchorItem;
	ReportCallback(Anchor.TopicSection anchorItem) {
		this.anchorItem = anchorItem;
	}

	@Override
	public void onCache(Object list) {
	}

	@Override
	public void onError(String msg) {
		LoadingDialog.dismiss();
		CustomToast.createToast(anchorItem.anchor, R.string.do_report_error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(Object obj) {
		LoadingDialog.dismiss();
		CustomToast.createToast(anchorItem.anchor, R.string.do_report_done, Toast.LENGTH_SHORT).show();
	}
}
