package com.sytetec.music.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.sytetec.music.R;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.callback.ApiResponseHandler;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.utils.format.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the room screen from the join reply, and decides between retrying and error dialogs when
 * joining fails.
 */
class RoomJoinCallback implements RoomManager.RoomDataListener {
    final Room room;

    RoomJoinCallback(Room room) {
        this.room = room;
    }

    @Override
    public void onData(JSONObject json) {

    }

    @Override
    public void onResult(JSONObject result) {

        Log.e("test", "====Join Room Response===" + result);
        try {
            // The data field arrives as a string, so it is parsed into its own object.
            room.roomData = new JSONObject(result.getString("data"));
            room.roomNameText.setText(room.roomData.getString("name"));
            room.roomNoText.setText(room.getString(R.string.anchor_room_no, room.roomData.getString("room_no")));
            room.subBarAdapter.getInfoPage().setRoomData(room.roomData);
            room.pagerAdapter.getThirdFragment().updateRoom(room.roomData);
            room.pagerAdapter.getMicListFragment().setRoomInfo(room.roomData);
            room.pagerAdapter.getFirstFragment().setRoom(room.roomData);
            room.updateCounts(room.roomData.getInt("mic_queue"), room.roomData.getInt("listener_count"));
            room.role = room.roomData.getInt("role");
            // Role 3 gets a live-dependent sub bar: mode 1 with the offline action while live,
            // mode 2 with the more action otherwise. Every other role gets mode 1.
            if (room.role == 3) {
                if (room.roomData.getBoolean("is_live")) {
                    room.subBarAdapter.setMode(1);
                    room.setBlockAction(BaseActivity.BlockAction.OFFLINE);
                } else {
                    room.subBarAdapter.setMode(2);
                    room.setBlockAction(BaseActivity.BlockAction.MORE);
                }
                room.controlPanel.setLive(room.roomData.getBoolean("is_live"));
            } else {
                room.subBarAdapter.setMode(1);
            }
            room.subBarPager.setAdapter(room.subBarAdapter);
            // play_status may be absent, empty or the literal string "null"; all three mean not
            // playing. Otherwise operation 0 means playing, and a missing operation means not
            // playing.
            if (room.roomData.has("play_status")) {
                String play_status = room.roomData.getString("play_status");
                if (!TextUtils.isEmpty(play_status) && !"null".equals(play_status)) {
                    JSONObject play_status_json = room.roomData.getJSONObject("play_status");
                    if (play_status_json.has("operation")) {
                        room.setPlaying(play_status_json.getInt("operation") == 0);
                    } else {
                        room.setPlaying(false);
                    }
                } else {
                    room.setPlaying(false);
                }
            } else {
                room.setPlaying(false);
            }
            if (room.roomData.getBoolean("is_live")) {
                room.liveTag.setVisibility(View.VISIBLE);
            } else {
                room.liveTag.setVisibility(View.GONE);
            }
            // Anyone but the owner of the manager's current room gets the guest panel. Without a
            // current room nothing changes, and guest is never set false here.
            if (RoomManager.getInstance().getRoom() != null) {
                if (!UserManager.getInstance().isCurrentUser(RoomManager.getInstance().getRoom().getOwner()
                        .getId())) {
                    room.controlPanel.setGuest(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These run even after a JSON error above, so the room is always marked joined and the
        // loading dialog closes.
        room.onRoomJoined();
        room.refresh();
        LoadingDialog.dismiss();
    }

    /**
     * Nothing happens once the screen is finishing. After maxJoinRetry counted failures the user
     * is told and the room closes.
     */
    @Override
    public void onError(int code, String errMsg) {
        if (room.isFinishing()) return;
        if (room.joinRetryCount >= room.maxJoinRetry) {
            CustomToast.createToast(room, R.string.room_joining_room_fail,
                    0).show();
            room.finish();
        } else {
            if (code == ApiResponseHandler.notConnectCode) {
                // 未连接时一秒后重试加入
                room.handler.postDelayed(new RoomJoinRetry(this), 1000L);
                // Only not-connected errors count toward the retry limit. Other codes never retry.
                room.joinRetryCount++;
            } else {
                // Each known code maps to its own error dialog, and 5004 has a separate message
                // for the room's owner. Unknown codes only close the loading dialog.
                if (code == 5004) {
                    if (UserManager.getInstance().isCurrentRoomOwner(room.roomId)) {
                        room.showErrorDialog(room.getString(R.string.dialog_room_nopremission_self));
                    } else {
                        room.showErrorDialog(room.getString(R.string.enter_room_close_error));
                    }
                } else if (code == 5002) {
                    room.showErrorDialog(room.getString(R.string.dialog_room_not_exists));
                } else if (code == 5003) {
                    // For 5003, errMsg carries JSON with remain_time, truncated to an int before
                    // formatting (90.6 becomes 90). An empty or unparsable message shows no
                    // dialog.
                    if (!TextUtils.isEmpty(errMsg)) {
                        try {
                            JSONObject data = new JSONObject(errMsg);
                            room.showErrorDialog(room.getString(R.string.room_exit_cool_time,
                                    TimeUtil.afterTimeStr((int) data.getDouble("remain_time"))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                LoadingDialog.dismiss();
            }
        }

    }
}
