/*
 * Passes share outcomes from ShareManager into the check-in flow. A share result sends the
 * check-in request using the dialog's CheckinCallback. A share error closes the loading indicator
 * and shows a failure toast, and a request event only closes the indicator.
 */
package com.sytetec.music.ui.popup2;

import android.content.Intent;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.sytetec.music.R;
import com.sytetec.music.api.ApiManager;
import com.sytetec.music.api.ShareManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;

class CheckinShareCallback implements ShareManager.ShareListener{
    final CheckinDialog dialog;
    CheckinShareCallback(CheckinDialog dialog){
        this.dialog = dialog;
    }
    @Override
    public void onWxResult(BaseResp resp, Intent data) {
        ApiManager.getInstance().checkinEvent(this.dialog.callback);
    }

    @Override
    public void onShareError(String msg) {
        LoadingDialog.dismiss();
        CustomToast.createToast(dialog.getContext(), R.string.check_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWxRequest(BaseResp req, Intent data) {
        LoadingDialog.dismiss();
    }
}
