/*
 * Handles the server reply to a report sent by AlbumPagerAdapter.submitReport. On both success and
 * error, it dismisses the loading dialog shown there and shows a short toast with the matching
 * message. A cached reply is cast to JSONObject and otherwise ignored.
 */
package com.sytetec.music.adapter;

import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class ReportCallback implements RestCallback.OnResponseCallback {

	final AlbumPagerAdapter pager;

	ReportCallback(AlbumPagerAdapter pager) {
		this.pager = pager;
	}

	public void reportSucceeded(JSONObject o) {
		LoadingDialog.dismiss();
		CustomToast.createToast(pager.context, R.string.do_report_done,
				Toast.LENGTH_SHORT).show();
	}

	public void reportCached(JSONObject o) {
	}

	@Override
	public void onCache(Object d) {
		reportCached((JSONObject) d);
	}

	@Override
	public void onError(String msg) {
		LoadingDialog.dismiss();
		CustomToast.createToast(pager.context, R.string.do_report_error,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(Object d) {
		// The casts here and in onCache assume the REST layer delivers a JSONObject.
		reportSucceeded((JSONObject) d);
	}
}
