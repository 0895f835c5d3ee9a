/*
 * Handles the answer to silencing one mic list entry. An error shows a toast. A result sets
 * is_quiet to true on the entry's JSON and redraws the list. Both paths do nothing once the
 * fragment has no activity or its activity is finishing.
 */
package com.sytetec.music.ui.room;

import com.sytetec.music.R;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.ui.toast.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

class MicSilenceCallback implements RoomManager.RoomListener {
    /**
     * The JSON of the row the request was made for.
     */
    private final JSONObject room;
    final MicListFragment owner;

    MicSilenceCallback(MicListFragment owner, JSONObject room) {
        this.owner = owner;
        this.room = room;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // The error code and message are not shown; one fixed string is used for every failure.
        if (owner.getActivity() != null && !owner.getActivity().isFinishing()) {
            CustomToast.createToast(owner.getActivity(),
                    R.string.room_silence_error, 0).show();
        }
    }

    @Override
    public void onResult(JSONObject result) {
        if (owner.getActivity() != null && !owner.getActivity().isFinishing()) {
            try {
                // Marks the shared object in place. The change shows only if this instance is
                // still in mics when the adapter redraws.
                room.put("is_quiet", true);
                owner.adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
