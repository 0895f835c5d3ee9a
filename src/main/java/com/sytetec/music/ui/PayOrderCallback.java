/*
 * Handles the order reply for a PayMoney share task. The loading dialog closes on success and on
 * error. A non-null success reply is shown in a CheckinDialog. Cached replies are ignored.
 */
package com.sytetec.music.ui;

import com.sytetec.music.ui.popup2.CheckinDialog;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class PayOrderCallback implements RestCallback.OnResponseCallback {

	final PayMoney.ShareTasks owner;

	PayOrderCallback(PayMoney.ShareTasks owner) {
		this.owner = owner;
	}

	@Override
	public void onCache(Object cache) {
		onCacheResponse((JSONObject) cache);
	}

	@Override
	public void onSuccess(Object result) {
		onOrderLoaded((JSONObject) result);
	}

	@Override
	public void onError(String errmsg) {
		LoadingDialog.dismiss();
	}

	public void onCacheResponse(JSONObject json) {
	}

	public void onOrderLoaded(JSONObject json) {
		LoadingDialog.dismiss();
		// A dialog shown over a finishing activity can fail, so none is built once PayMoney is
		// finishing.
		if (!owner.payMoney.isFinishing()) {
			if (json != null) {
				CheckinDialog dialog = new CheckinDialog(owner.payMoney);
				dialog.showTips(json);
				dialog.show();
			}
		}
	}
}
