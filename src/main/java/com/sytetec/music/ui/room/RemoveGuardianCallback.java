/*
 * On success, reloads the user list from page 1 so the regrouped roles come from the server; on
 * failure, shows an error toast. Both paths do nothing once the activity is gone or finishing.
 */
package com.sytetec.music.ui.room;

import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.ui.toast.CustomToast;

import org.json.JSONObject;

/******************************************************
 * 取消守护回调
 *******************************************************/
class RemoveGuardianCallback implements RoomManager.RoomListener {
    final ListenFragment fragment;

    RemoveGuardianCallback(ListenFragment listenfragment) {
        this.fragment = listenfragment;
    }

    @Override
    public void onResult(JSONObject result) {
        // Avoids touching views or starting requests for a finishing activity.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.loadPage(1);
        }
    }

    @Override
    public void onError(int errNo, String errMsg) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            CustomToast.createToast(fragment.getActivity(),
                    R.string.room_remove_guardian_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
