/*
 * Shows a room's microphone queue and forwards per-user actions from its adapter to RoomManager.
 * The list lives in mics, shared with the adapter and with the callbacks that refill or edit it,
 * such as MicListCallback and TopMicCallback. A first fetch needs both room info from setRoomInfo
 * and the view from onCreateView, and runs when the second of the two arrives, in either order.
 * The ready flag defers later refreshes: while not ready, requestRefresh and unmatched removals
 * set needsRefresh, and setReady(true) replays one fetch.
 */
package com.sytetec.music.ui.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sytetec.music.R;
import com.sytetec.music.adapter.RoomUserListAdapter;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.ui.Room;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MicListFragment extends BaseRoomFragment implements
        RoomUserListAdapter.RoomUserActionListener {

    ListView listView;

    LinearLayout emptyView;

    RoomUserListAdapter adapter;

    List<JSONObject> mics;

    /**
     * Role read from room info; with 3, unmatched removals and moves refetch even when not ready,
     * and MicListCallback passes the head entry to Room.refreshConnection.
     */
    int role;

    boolean ready = false;
    boolean needsRefresh = false;

    public void setReady(boolean ready) {
        // Turning ready on replays a deferred refresh; turning it off only makes later requests
        // wait.
        this.ready = ready;
        if (this.ready && needsRefresh)
            loadMics();
    }

    public void requestRefresh() {
        if (ready)
            loadMics();
        else
            needsRefresh = true;
    }

    boolean created;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.view_room_mic, null);

        listView = (ListView) viewRoot.findViewById(R.id.listview);
        emptyView = (LinearLayout) viewRoot.findViewById(R.id.layout_empty);
        listView.setDivider(getResources().getDrawable(R.color.divider_second));
        listView.setDividerHeight(1);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        mics = new ArrayList<JSONObject>();
        adapter = new RoomUserListAdapter(getActivity(), mics);
        listView.setAdapter(adapter);
        adapter.setUserActionListener(this);

        // Fetches only when setRoomInfo already ran; otherwise setRoomInfo fetches once created is
        // true.
        if (room != null)
            loadMics();

        created = true;
        return viewRoot;
    }

    public void refresh() {
        loadMics();
    }

    JSONObject room;

    public void setRoomInfo(JSONObject room) {
        // room is stored before role is read, so a reply without role still counts as room info;
        // the adapter mode updates only once the view exists.
        this.room = room;
        try {
            role = room.getInt("role");
            if (adapter != null) {
                adapter.setMode(role);
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (created)
            loadMics();
    }

    void loadMics() {
        // Cleared first, so a later setReady(true) does not repeat this fetch.
        needsRefresh = false;
        RoomManager.getInstance().fetchRoomList(new MicListCallback(this));
    }

    public JSONObject removeMicAndGetFirst(String uid) {
        // Returns the new head of the queue, or null when empty. If uid is absent, removeMic may
        // start a refetch, and the head returned comes from the list before that fetch replies.
        removeMic(uid);
        if (mics.size() > 0)
            return mics.get(0);
        else
            return null;
    }

    public void clearMics() {
        // Empties the list locally without a request and reports a count of 0, so the size check
        // that follows always shows the empty view.
        mics.clear();
        adapter.notifyDataSetChanged();
        ((Room) getActivity()).updateMicCount(0);
        if (mics.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The queued user with this id, or null.
     */
    public JSONObject getMember(String uid) {
        for (JSONObject mic : mics) {
            // optString keeps entries without an id from throwing; uid itself must not be null.
            if (uid.equals(mic.optString("id"))) {
                return mic;
            }
        }
        return null;
    }

    public void removeMic(String uid) {
        removeMicUser(uid, true);
    }

    public void removeMicUser(String uid, boolean reinit) {
        // Removes the first entry whose id equals uid and updates the adapter, Room's count and
        // the empty view. Entries whose id cannot be read are skipped. With no match and reinit
        // true, role 3 or a ready fragment refetches at once, otherwise the refetch waits in
        // needsRefresh.
        for (int i = 0; i < mics.size(); i++) {
            JSONObject mic;
            try {
                mic = mics.get(i);
                if (mic.getString("id").equals(uid)) {
                    mics.remove(i);
                    adapter.notifyDataSetChanged();
                    ((Room) getActivity()).updateMicCount(mics.size());
                    if (mics.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    // Returning right after the removal means only one match goes and the loop
                    // never reads past the shifted index.
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (reinit)
            if (role == 3 || ready)
                loadMics();
            else
                needsRefresh = true;
    }

    public void moveMicToTop(String uid) {
        // Moves the matching entry to index 0 locally without a server call; with no match it
        // refetches on the same terms as removeMicUser, with no reinit switch.
        for (int i = 0; i < mics.size(); i++) {
            JSONObject mic;
            try {
                mic = mics.get(i);
                if (mic.getString("id").equals(uid)) {
                    mic = mics.get(i);
                    mics.remove(i);
                    mics.add(0, mic);
                    adapter.notifyDataSetChanged();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (role == 3 || ready)
            loadMics();
        else
            needsRefresh = true;
    }

    void requestTopMic(JSONObject mic) {
        try {
            // TopMicCallback moves the entry to the top only after the server accepts the
            // promotion.
            RoomManager.getInstance().promoteUser(mic.getString("id"),
                    new TopMicCallback(this, mic));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void requestSilence(JSONObject mic) {
        try {
            RoomManager.getInstance().muteMicrophone(mic.getString("id"),
                    new MicSilenceCallback(this, mic));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void requestRemove(JSONObject mic) {
        try {
            RoomManager.getInstance().stopMic(mic.getString("id"),
                    new MicRemoveUserCallback(this, mic));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void requestFollow(JSONObject mic) {
        try {
            RoomManager.getInstance().raiseHand(mic.getString("id"),
                    new MicFollowCallback(this, mic));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter actions map one to one: front to promoteUser, silenced to muteMicrophone, kick out
     * to stopMic and follow to raiseHand, each with its own callback.
     */
    @Override
    public void onFront(JSONObject mic) {
        requestTopMic(mic);
    }

    @Override
    public void onSilenced(JSONObject mic) {
        requestSilence(mic);
    }

    @Override
    public void onKickOut(JSONObject mic) {
        requestRemove(mic);
    }

    @Override
    public void onFollow(JSONObject mic) {
        requestFollow(mic);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
