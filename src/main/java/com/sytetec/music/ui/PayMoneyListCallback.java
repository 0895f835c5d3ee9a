/*
 * Passes the task list from a REST reply to the PayMoney share adapter through indexTasks. The
 * loading dialog is closed on every network reply, including a null array and an error. Cached
 * data is ignored, so only the network reply updates the adapter.
 */
package com.sytetec.music.ui;

import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;

class PayMoneyListCallback implements RestCallback.OnResponseCallback {

	final PayMoney.ShareTasks ShareTasks;

	PayMoneyListCallback(PayMoney.ShareTasks ShareTasks) {
		this.ShareTasks = ShareTasks;
	}

	public void onDataLoaded(JSONArray data) {
		if (data != null)
		{
				ShareTasks.payMoney.shareAdapter.indexTasks(data);
		}
		LoadingDialog.dismiss();
	}

	public void onCacheLoaded(JSONArray data) {
	}

	@Override
	public void onError(String err) {
		LoadingDialog.dismiss();
	}

	@Override
	public void onCache(Object data) {
		onCacheLoaded((JSONArray) data);
	}

	@Override
	public void onSuccess(Object data) {
		onDataLoaded((JSONArray) data);
	}
}
