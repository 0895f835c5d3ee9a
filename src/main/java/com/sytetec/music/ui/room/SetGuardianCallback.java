/*
 * On success, reloads the user list from page 1; on failure, shows an error toast. Both paths run
 * only while the activity exists and is not finishing.
 */
package com.sytetec.music.ui.room;

import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.ui.toast.CustomToast;

import org.json.JSONObject;

/******************************************************
 * 设置守护回调
 *******************************************************/
class SetGuardianCallback implements RoomManager.RoomListener {
    final ListenFragment fragment;

    SetGuardianCallback(ListenFragment listenfragment) {
        this.fragment = listenfragment;
    }

    @Override
    public void onResult(JSONObject result) {
        // A finishing or already detached activity skips the reload.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            // A full reload regroups the list from server data instead of moving the user locally.
            fragment.loadPage(1);
        }
    }

    @Override
    public void onError(int errNo, String errMsg) {
        // Same guard as onResult, so no toast is created for a gone activity.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            CustomToast.createToast(fragment.getActivity(),
                    R.string.room_setguardian_error, Toast.LENGTH_SHORT).show();
        }
    }
}
