/*
 * Shows the room's users in one sectioned list, grouped as admins, guardians and normal users;
 * those three lists sit in listGroups in that order and back the RoomUserSectionAdapter. loadPage
 * sends RoomManager.fetchSpeakers with a RefreshCallback, which refills or extends the lists and
 * advances page. Row actions from the adapter go to RoomManager calls, with silencing and removal
 * only after a confirmation dialog from the Room activity. Each call's callback then updates the
 * lists or reloads page 1. setUserInfo and onCreateView may come in either order, and the loaded
 * flag decides which one triggers the first load.
 */
package com.sytetec.music.ui.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sytetec.music.R;
import com.sytetec.music.adapter.RoomUserSectionAdapter;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.ui.Room;
import com.sytetec.widget.simplepullview.SimplePullView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************************
 * 房间用户列表
 *******************************************************/
public class ListenFragment extends BaseRoomFragment implements RoomUserSectionAdapter.UserActionListener,
        SimplePullView.OnRefreshListioner {

    LinearLayout emptyLayout;
    SimplePullView pullView;
    ListView listView;

    /**
     * The outer list order must match the section order: index 0 admins, 1 guardians, 2 normal
     * users.
     */
    List<List<JSONObject>> listGroups;
    List<JSONObject> admins, guardians, normalUsers;

    RoomUserSectionAdapter adapter;
    JSONObject userInfo;
    /**
     * Set once the view exists; setUserInfo reads it to know whether the lists, adapter and
     * pullView are ready.
     */
    boolean loaded;
    /**
     * Next page to request on load more; RefreshCallback increments it after each response with
     * data.
     */
    int page = 1;
    /**
     * Compared by RefreshCallback to decide whether more pages remain.
     */
    int pageSize = 20;

    public void loadFirstPage() {
        loadPage(1);
    }

    void loadPage(int page) {
        // Each request gets its own callback holding the requested page, so the callback knows
        // whether to replace or append.
        RoomManager.getInstance().fetchSpeakers(new RefreshCallback(this, page));
    }

    /**
     * Removes every entry whose "id" equals id from all three groups, then shows the empty layout
     * if nothing is left. Needs onCreateView to have run, as the lists are created there.
     */
    public void removeById(String id) {
        for (int i = 0; i < admins.size(); i++) {
            try {

                String uid = admins.get(i).getString("id");
                if (uid.equals(id)) {
                    admins.remove(i);
                    // Steps back after a removal so the element shifted into slot i is checked
                    // too; e.g. two matches at 0 and 1 are both removed.
                    i--;
                    adapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < guardians.size(); i++) {
            try {

                String uid = guardians.get(i).getString("id");
                if (uid.equals(id)) {
                    guardians.remove(i);
                    i--;
                    adapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < normalUsers.size(); i++) {
            try {
                String uid = normalUsers.get(i).getString("id");
                if (uid.equals(id)) {
                    normalUsers.remove(i);
                    i--;
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (normalUsers.size() == 0 && guardians.size() == 0 && admins.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    void setGuardian(JSONObject userInfo) {
        try {
            // Calls RoomManager.kickUser with the user's id; SetGuardianCallback reloads page 1 on
            // success.
            RoomManager.getInstance().kickUser(userInfo.getString("id"), new SetGuardianCallback(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void removeGuardian(JSONObject userInfo) {
        try {
            // Calls RoomManager.requestMic with the user's id; RemoveGuardianCallback reloads page
            // 1 on success.
            RoomManager.getInstance().requestMic(userInfo.getString("id"), new RemoveGuardianCallback(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSilenced(JSONObject userInfo) {
        showSilenceDialog(userInfo);
    }

    @Override
    public void onFront(JSONObject userInfo) {
        setGuardian(userInfo);
    }

    @Override
    public void onAdminFront(JSONObject userInfo) {
        removeGuardian(userInfo);
    }

    @Override
    public void onKickOut(JSONObject userInfo) {
        showRemoveUserDialog(userInfo);
    }

    @Override
    public void onFollow(JSONObject userInfo) {
        followUser(userInfo);
    }

    /**
     * May run before or after onCreateView. Before it, userInfo is only stored, and onCreateView
     * later applies the role and loads.
     */
    public void setUserInfo(JSONObject userInfo) {
        this.userInfo = userInfo;
        try {
            if (adapter != null)
                adapter.setMode(userInfo.getInt("role"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (loaded) {
            loadPage(1);
            // Shows pullView again, since onCreateView hides it when userInfo was still null.
            pullView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog comes from the Room activity, so this fragment must be attached to a Room;
     * confirming calls silenceUser.
     */
    void showSilenceDialog(JSONObject userInfo) {
        ((Room) getActivity()).showBanspeakDialog(new SilenceConfirmListener(this, userInfo));
    }

    void silenceUser(JSONObject userInfo) {
        try {
            // Calls RoomManager.muteMicrophone; on success SilenceCallback flags the user as
            // quiet.
            RoomManager.getInstance().muteMicrophone(userInfo.getString("id"), new SilenceCallback(this, userInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as showSilenceDialog; confirming calls removeUser.
     */
    void showRemoveUserDialog(JSONObject userInfo) {
        ((Room) getActivity()).showKickedDialog(new RemoveUserConfirmListener(this, userInfo));
    }

    void removeUser(JSONObject userInfo) {
        try {
            // Calls RoomManager.stopMic; on success RemoveUserCallback drops this exact object
            // from the lists.
            RoomManager.getInstance().stopMic(userInfo.getString("id"), new RemoveUserCallback(this, userInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void followUser(JSONObject userInfo) {
        try {
            // Calls RoomManager.raiseHand; on success FollowCallback flags the user as followed.
            RoomManager.getInstance().raiseHand(userInfo.getString("id"), new FollowCallback(this, userInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_room_listen, null);
        pullView = (SimplePullView) view.findViewById(R.id.simplepullview);
        listView = (ListView) view.findViewById(R.id.listview);
        emptyLayout = (LinearLayout) view.findViewById(R.id.layout_empty);
        listView.setDivider(getResources().getDrawable(R.color.divider_second));
        listView.setDividerHeight(1);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        // The group lists are created fresh with each view, so entries from an earlier view are
        // not kept.
        listGroups = new ArrayList<>();
        admins = new ArrayList<>();
        guardians = new ArrayList<>();
        normalUsers = new ArrayList<>();
        listGroups.add(admins);
        listGroups.add(guardians);
        listGroups.add(normalUsers);
        adapter = new RoomUserSectionAdapter(getActivity(), listGroups);
        adapter.setUserActionListener(this);
        listView.setAdapter(adapter);
        pullView.setRefreshListioner(this);
        if (userInfo != null) {
            try {
                if (adapter != null)
                    adapter.setMode(userInfo.getInt("role"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Without userInfo nothing is loaded, and the list stays hidden until setUserInfo.
            loadPage(1);
        } else
            pullView.setVisibility(View.GONE);
        // Marks the view ready only after all fields are set, so a later setUserInfo may reload.
        loaded = true;
        return view;
    }

    @Override
    public void onLoadMore() {
        // Requests the counter's current value, not page + 1, because RefreshCallback has already
        // advanced it.
        loadPage(page);
    }

    @Override
    public void onRefresh() {
        loadPage(1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
