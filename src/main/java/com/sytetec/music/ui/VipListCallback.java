/*
 * REST callback that stores the fetched VIP plans array in vip.plans and hands it to the adapter
 * with a data-changed notice. Null replies, cached results and errors leave the list as it was.
 */
package com.sytetec.music.ui;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;

class VipListCallback implements RestCallback.OnResponseCallback {
    final Vip vip;

    VipListCallback(Vip vip) {
        this.vip = vip;
    }

    public void handleListSuccess(JSONArray response) {
        //VIP 服务列表
        if(response!=null){
            // VipSelectListenerImpl reads vip.plans by position, so it has to hold the same array
            // the adapter shows.
            vip.plans = response;
            vip.adapter.setItems(vip.plans);
            vip.adapter.notifyDataSetChanged();
        }
    }

    public void handleCacheResult(JSONArray result) {
    }

    @Override
    public void onCache(Object cacheStr) {
        this.handleCacheResult((JSONArray)cacheStr);
    }

    @Override
    public void onError(String errorMsg) {

    }

    @Override
    public void onSuccess(Object result) {
        this.handleListSuccess((JSONArray)result);
    }
}
