/*
 * On success, sets "is_quiet" to true on the given user object and redraws the list; on failure,
 * shows an error toast. Both paths act only while the fragment's activity exists and is not
 * finishing.
 */
package com.sytetec.music.ui.room;

import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.ui.toast.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************************
 * 静音
 *******************************************************/
class SilenceCallback implements RoomManager.RoomListener {
    final ListenFragment fragment;
    private final JSONObject userInfo;

    SilenceCallback(ListenFragment listenfragment, JSONObject userInfo) {
        this.fragment = listenfragment;
        this.userInfo = userInfo;
    }

    @Override
    public void onResult(JSONObject result) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {

            try {
                // The flag is written into userInfo itself, with no reload; notifyDataSetChanged
                // then redraws from the adapter's data.
                userInfo.put("is_quiet", true);
                fragment.adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(int errNo, String errMsg) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            CustomToast.createToast(fragment.getActivity(),
                    R.string.room_silence_error, Toast.LENGTH_SHORT).show();
        }
    }
}
