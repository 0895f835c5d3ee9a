/*
 * Applies the outcome of joining a room to the room screen. A success parses the room data into
 * the header, fragments, tab counts and menus, and chooses the top panel by role and live state.
 * It then registers receivers, binds input and refreshes views. An error retries after one second
 * while not connected, up to the screen's retry limit; otherwise it shows an alert chosen by the
 * error code.
 */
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
            // The data field is a JSON string that is parsed into room.room. A JSON failure
            // anywhere in this block skips the rest of the block.
            room.room = new JSONObject(result.getString("data"));
            room.roomNameView.setText(room.room.getString("name"));
            room.roomNoView.setText(room.getString(R.string.anchor_room_no, room.room.getString("room_no")));
            room.tabAdapter.getFirstFragment().updateRoomInfo(room.room);
            room.pagerAdapter.getThirdFragment().setUserInfo(room.room);
            room.pagerAdapter.getSecondFragment().setRoomInfo(room.room);
            room.pagerAdapter.getFirstFragment().onRoomInfo(room.room);
            room.updateTabTitles(room.room.getInt("mic_queue"), room.room.getInt("listener_count"));
            room.roomType = room.room.getInt("role");
            // Role 3 gets a live-dependent top panel: one page with the offline action while live,
            // two pages with the more action otherwise. Every other role gets one page.
            if (room.roomType == 3) {
                if (room.room.getBoolean("is_live")) {
                    room.tabAdapter.setCount(1);
                    room.setBlockAction(BaseActivity.BlockAction.OFFLINE);
                } else {
                    room.tabAdapter.setCount(2);
                    room.setBlockAction(BaseActivity.BlockAction.MORE);
                }
                room.menuPopup.setStopLiveVisible(room.room.getBoolean("is_live"));
            } else {
                room.tabAdapter.setCount(1);
            }
            room.tabIconView.setAdapter(room.tabAdapter);
            // A missing, empty or literal "null" play_status, or one without operation, hides the
            // live view. Only operation 0 shows it, so operation 1 hides it.
            if (room.room.has("play_status")) {
                String play_status = room.room.getString("play_status");
                if (!TextUtils.isEmpty(play_status) && !"null".equals(play_status)) {
                    JSONObject play_status_json = room.room.getJSONObject("play_status");
                    if (play_status_json.has("operation")) {
                        room.setLiveVisible(play_status_json.getInt("operation") == 0);
                    } else {
                        room.setLiveVisible(false);
                    }
                } else {
                    room.setLiveVisible(false);
                }
            } else {
                room.setLiveVisible(false);
            }
            if (room.room.getBoolean("is_live")) {
                room.liveTagView.setVisibility(View.VISIBLE);
            } else {
                room.liveTagView.setVisibility(View.GONE);
            }
            // The report entry is only turned on when the current room's shuffle settings id
            // belongs to another user; it is never turned off here.
            if (RoomManager.getInstance().getRoom() != null) {
                if (!UserManager.getInstance().isCurrentUser(RoomManager.getInstance().getRoom().getShuffleSettings()
                        .getId())) {
                    room.menuPopup.setReportVisible(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These steps sit after the catch, so they run even when the room data could not be read.
        room.registerReceivers();
        room.bindInputListener();
        room.refreshViews();
        LoadingDialog.dismiss();
    }

    @Override
    public void onError(int code, String errMsg) {
        // A finishing screen ignores late errors, so it neither shows a toast nor retries.
        if (room.isFinishing()) return;
        // Once joinCount reaches maxJoinRetry, any error closes the screen with a toast. Below
        // that limit, only the not-connected code schedules a retry and raises the count.
        if (room.joinCount >= room.maxJoinRetry) {
            CustomToast.createToast(room, R.string.room_joining_room_fail,
                    0).show();
            room.finish();
        } else {
            if (code == ApiResponseHandler.notConnectCode) {
                // 未连接时一秒后重试加入
                room.handler.postDelayed(new RoomJoinRetry(this), 1000L);
                room.joinCount++;
            } else {
                // 5004 shows the no-permission alert to the room owner and the room-closed alert
                // to everyone else. 5002 shows the not-exists alert, and 5003 shows a cool-down
                // alert built from errMsg. Other codes show no alert.
                if (code == 5004) {
                    if (UserManager.getInstance().isCurrentRoomOwner(room.roomId)) {
                        room.showAlert(room.getString(R.string.dialog_room_nopremission_self));
                    } else {
                        room.showAlert(room.getString(R.string.enter_room_close_error));
                    }
                } else if (code == 5002) {
                    room.showAlert(room.getString(R.string.dialog_room_not_exists));
                } else if (code == 5003) {
                    if (!TextUtils.isEmpty(errMsg)) {
                        try {
                            JSONObject data = new JSONObject(errMsg);
                            // remain_time is cut to an int before formatting, so 90.7 becomes 90.
                            // An empty or unreadable errMsg shows no alert.
                            room.showAlert(room.getString(R.string.room_exit_cool_time,
                                    TimeUtil.afterTimeStr((int) data.getDouble("remain_time"))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Only non-retry errors dismiss the loading dialog; during a retry it stays up.
                LoadingDialog.dismiss();
            }
        }

    }
}
