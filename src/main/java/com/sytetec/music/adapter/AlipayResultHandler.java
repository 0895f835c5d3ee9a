/*
 * Turns the raw Alipay result string posted to this handler into a Result. On success it reports
 * the stored string to the adapter's pay callback, and it logs every outcome.
 */
package com.sytetec.music.adapter;

import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.util.Result;
import com.sytetec.music.api.AlipayManager;

class AlipayResultHandler extends Handler {

    private final String userId;

    /**
     * payByAlipay passes the order's cost as userId and creates one handler per payment request.
     */
    AlipayResultHandler(MoneyAdapter.MoneyPayCallback owner, String userId) {
        super();
        this.owner = owner;
        this.userId = userId;
    }

    final MoneyAdapter.MoneyPayCallback owner;

    @Override
    public void handleMessage(Message msg) {
        Result result = new Result((String) msg.obj);
        result.parseResult();
        // The pay callback fires only when the parsed state equals "9000"; any other state reaches
        // only the log line below.
        if ("9000".equals(result.getState())) {
            if (owner.adapter.payCallback != null) {
                owner.adapter.payCallback.onKeySelected(userId);
            }
        }
        AlipayManager.log("Alipay return : " + result.getMemo() + " " + result.getResultStatus());
    }
}
