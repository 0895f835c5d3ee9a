/*
 * Shows a paged list of rooms fetched with ApiClient.getRooms in a ListView, with pull-to-refresh
 * and load-more driven by SimplePullView. The `rooms` list is handed to RoomListAdapter, and
 * RoomListLoader receives this activity (twice) plus the requested page, and reads or writes the
 * current page index through setPageIndex and getPageIndex. On each resume the right-hand title
 * button is chosen from the login and room state: open the user's active room, edit an inactive
 * one, or create a new one. Tapping a room opens it for a logged-in user and sends anyone else to
 * Login.
 */
package com.sytetec.music.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.sytetec.music.R;
import com.sytetec.music.adapter.RoomListAdapter;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.widget.simplepullview.SimplePullView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullListSource, SimplePullView.OnRefreshListioner {
    static String className = RoomList.class.getSimpleName();
    /**
     * Guards the one-time title and back-button setup in onResume; it stays true for the life of
     * the activity.
     */
    boolean loaded;
    ListView listView;
    /**
     * The same instance is passed to RoomListAdapter in onCreate, so code that fills it must keep
     * this instance for the adapter to see the rows.
     */
    List<JSONObject> rooms;
    RoomListAdapter adapter;
    EditText searchEdit;
    /**
     * Index of the page last recorded through setPageIndex, starting at 1; load-more asks for the
     * page after it.
     */
    int page = 1;
    int pageSize = 20;
    InputMethodManager inputMethodManager;
    private SimplePullView pullView;
    /**
     * While true, createRoom ignores further taps so only one room-info request and loading dialog
     * are started.
     */
    boolean creatingRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roomlist_new);
        searchEdit = (EditText) findViewById(R.id.et_search);
        listView = (ListView) findViewById(R.id.listview);
        pullView = (SimplePullView) this.findViewById(R.id.simplepullview);
        rooms = new ArrayList<JSONObject>();
        adapter = new RoomListAdapter(this, rooms);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        pullView.setRefreshListioner(this);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.setDivider(this.getResources().getDrawable(R.color.divider_second));
        listView.setDividerHeight(1);
        // Kept for the search field; the editor listener receives this activity and can reach it.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard's action key is labelled Search, and RoomSearchEditorListener handles that
        // action.
        searchEdit.setOnEditorActionListener(new RoomSearchEditorListener(this));

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!loaded) {
            loaded = true;
            setBackEnabled(true);
            setTitleText(getString(R.string.room_list));
        }
        // For a logged-out user no right button is set here, so the create or own-room entry point
        // does not appear.
        if (UserManager.getInstance().isLoggedIn()) {
            if (UserManager.getInstance().hasRoom() && UserManager.getInstance().isRoomActive()) {
                setRightButton(getString(R.string.btn_self_room), this);
            } else {
                setRightButton(getString(R.string.btn_create), this);
            }
        }
        // Only an empty list triggers a load, so coming back from a room keeps the rows already
        // shown; the load uses `page`, which is 1 on first resume.
        if (rooms.size() == 0) {
            loadRooms(page);
        }
        // Runs on every resume, after any load request has been started.
        refreshViews();
    }

    /**
     * Shows the loading dialog before the request so the user sees progress; RoomCreateCallback
     * receives this activity to act on the room-info result.
     */
    void createRoom() {
        if (!creatingRoom) {
            LoadingDialog.show(this, getString(R.string.create_room_task));
            creatingRoom = true;
            ApiClient.getInstance().getRoomInfo(new RoomCreateCallback(this));
        }
    }

    void showNoPermissionDialog() {
        // The VIP button runs RoomListVipClick; the second button has a null listener.
        this.showConfirmDialog(R.string.dialog_title_default, R.string.dialog_create_room_nopremission_tips,
                R.string.dialog_btn_vip,
                R.string.dialog_btn_no, new RoomListVipClick(this),
                null);
    }

    @Override
    public void onClick(View v) {
        // hasRoom and isRoomActive pick the action: no room leads to creation, an inactive room
        // opens RoomEdit, an active room opens Room with its id.
        if (v.getId() == R.id.btn_right) {
            if (UserManager.getInstance().hasRoom()) {
                if (!UserManager.getInstance().isRoomActive()) {
                    Intent intent = new Intent(this, RoomEdit.class);
                    UriRouter.getInstance().startActivity(this, intent);
                } else {
                    EventTracker.getInstance().trackEventInApp("TouchRoomSelf");
                    try {
                        // getString throws JSONException if the stored room has no "id"; the
                        // exception is printed and no screen opens.
                        String id = UserManager.getInstance().getRoom().getString("id");
                        Intent intent = new Intent(this, Room.class);
                        intent.putExtra("room_id", id);
                        UriRouter.getInstance().startActivity(this, intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                EventTracker.getInstance().trackEventInApp("TouchCreateRoom");
                createRoom();
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (UserManager.getInstance().isLoggedIn()) {

            try {
                // No header view is added to this list, so the click position indexes `rooms`
                // directly.
                String room_id = rooms.get(position).getString("id");
                Intent intent = new Intent(this, Room.class);
                intent.putExtra("room_id", room_id);
                UriRouter.getInstance().startActivity(this, intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(this, Login.class);
            UriRouter.getInstance().startActivity(this, intent);
        }
    }

    private void loadRooms(int page) {

        // The first argument is null and both page and pageSize go to getRooms as well as to the
        // loader, which needs the page to know where the results belong.
        ApiClient.getInstance().getRooms(null, page, pageSize,
                new RoomListLoader(this, this, page, pageSize, page));
    }

    @Override
    public void onLoadMore() {
        loadRooms(page + 1);
    }

    @Override
    public SimplePullView getPullView() {
        return pullView;
    }

    @Override
    public void onRefresh() {
        loadRooms(1);
    }

    @Override
    public void setPageIndex(int b) {
        this.page = b;
    }

    @Override
    public int getPageIndex() {
        return page;
    }


}
