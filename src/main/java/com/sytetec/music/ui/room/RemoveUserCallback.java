/*
 * On success, removes the given user object from the fragment's groups and redraws; on failure,
 * shows an error toast. Each path acts only while the activity exists and is not finishing.
 */
package com.sytetec.music.ui.room;

import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.ui.toast.CustomToast;

import org.json.JSONObject;

/******************************************************
 * 移除用户
 *******************************************************/
class RemoveUserCallback implements RoomManager.RoomListener {
    private final JSONObject userInfo;
    final ListenFragment fragment;

    RemoveUserCallback(ListenFragment listenfragment, JSONObject userInfo) {
        this.fragment = listenfragment;
        this.userInfo = userInfo;
    }

    @Override
    public void onResult(JSONObject result) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            // Removing from all three groups covers whichever one holds the user. List.remove uses
            // equals, which org.json's JSONObject inherits from Object, so only this same instance
            // is removed, and a list without it is left as is.
            fragment.admins.remove(userInfo);
            fragment.guardians.remove(userInfo);
            fragment.normalUsers.remove(userInfo);
            fragment.adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onError(int errNo, String errMsg) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            CustomToast.createToast(fragment.getActivity(),
                    R.string.room_remove_user_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
