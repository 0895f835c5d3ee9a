/*
 * Loads a JSON array from a REST reply, whether cached or fresh, into the PayMoney task adapter
 * reached through the TaskPanel, then redraws the list. A null array is skipped, which leaves the
 * current rows in place. Errors do nothing.
 */
package com.sytetec.music.ui;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;

class PayMoneyAdapterCallback implements RestCallback.OnResponseCallback {

	final PayMoney.TaskPanel TaskPanel;

	PayMoneyAdapterCallback(PayMoney.TaskPanel TaskPanel) {
		this.TaskPanel = TaskPanel;
	}

	public void onDataLoaded(JSONArray data) {
		if (data != null)
		{
			TaskPanel.payMoney.taskAdapter.setData(data);
			TaskPanel.payMoney.taskAdapter.notifyDataSetChanged();
		}
	}

	public void onCacheLoaded(JSONArray data) {
		if (data != null)
		{
			TaskPanel.payMoney.taskAdapter.setData(data);
			TaskPanel.payMoney.taskAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onError(String err) {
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
