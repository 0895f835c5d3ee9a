/*
 * Lets the user edit a local copy of the room's playlist: reorder by drag and drop, remove with a
 * confirm dialog, and add songs picked in MusicSearch, which arrive by broadcast. The copy is
 * built once from RoomManager on the first resume. Pressing the finish button serializes the list
 * and sends it through RoomManager.addSongs. The `modified` flag records unsaved edits so back can
 * offer save or discard. A remove is refused in shuffle mode when the song is the one now playing.
 */
package com.sytetec.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.adapter.MusicListEditAdapter;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.common.Logger;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.playerservice.PlayEntry;
import com.sytetec.playerservice.PlayList;
import com.sytetec.widget.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomMusicListEdit extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        MusicListEditAdapter.RemoveListener,
        DragSortListView.DropListener, DragSortListView.RemoveListener {
    private boolean loaded;
    private DragSortListView listView;
    private List<JSONObject> songs;
    /**
     * Set to true by every add, remove and drop; nothing here sets it back to false. onBackPressed
     * reads it to decide whether to ask before leaving.
     */
    boolean modified = false;
    private MusicListEditAdapter adapter;
    private RelativeLayout addMusicButton;
    public static String logTag = RoomMusicListEdit.class.getName();
    /**
     * Registered in onCreate and unregistered in onDestroy, so song picks are received while this
     * screen sits behind MusicSearch.
     */
    RoomEditReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roommusiclistedit);
        listView = (DragSortListView) findViewById(R.id.lv_room_musiclist);
        addMusicButton = (RelativeLayout) findViewById(R.id.btn_add_music);
        songs = new ArrayList<JSONObject>();
        // true selects the adapter's editing mode, as opposed to the read-only list in
        // RoomMusicList.
        adapter = new MusicListEditAdapter(this, songs, true);
        listView.setAdapter(adapter);
        // The activity is both the list's remove listener and the adapter's: onRemove asks for
        // confirmation first, while remove deletes the row at once.
        listView.setDropListener(this);
        listView.setRemoveListener(this);
        listView.setOnItemClickListener(this);
        adapter.setRemoveListener(this);
        addMusicButton.setOnClickListener(this);
        registerReceivers();
        // A fast-add request passed in from RoomMusicList continues straight to MusicSearch with
        // the same extra.
        if (getIntent().hasExtra("fastAddMusic") && getIntent().getBooleanExtra("fastAddMusic", false)) {
            Intent intent = new Intent(this, MusicSearch.class);
            intent.putExtra("fastAddMusic", true);
            UriRouter.getInstance().startActivity(this, intent);

        }
    }

    void registerReceivers() {
        receiver = new RoomEditReceiver();
        IntentFilter filter = new IntentFilter();
        // Song picks and playlist-change notices share one receiver; both action strings must
        // match the senders exactly.
        filter.addAction("com.sytetec.music.action.selectmuisc");
        filter.addAction("com.sytetec.music.br.opplaylist");
        this.registerReceiver(receiver, filter);

    }


    public class RoomEditReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.logDebug("RoomReceiver", action + "");
            // Comparing from the constant side tolerates a null action, while the playlist branch
            // below calls equals on the action itself.
            if ("com.sytetec.music.action.selectmuisc".equals(action)) {
                String result = intent.getStringExtra("song");
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // Search-result keys are mapped to the row format: "song_name" becomes
                        // "name", "logo" becomes "cover", "artist_name" becomes "artist",
                        // "song_id" becomes "xiami_id" and "length" becomes "duration".
                        JSONObject mData = new JSONObject(result);
                        JSONObject o = new JSONObject();
                        o.put("name", mData.getString("song_name"));
                        o.put("cover", mData.getString("logo"));
                        o.put("artist", mData.getString("artist_name"));
                        // An id of "0" marks a song not yet in the room, which saveSongs sends
                        // with full details instead of by id.
                        o.put("id", "0");
                        o.put("xiami_id", mData.getString("song_id"));
                        o.put("duration", mData.getString("length"));
                        songs.add(o);
                        adapter.notifyDataSetChanged();
                        modified = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else if (action.equals("com.sytetec.music.br.opplaylist")) {
                String roomId = intent.getStringExtra("room_id");
                if (RoomManager.getInstance().getRoom() != null && roomId != null &&
                        roomId.equals(RoomManager.getInstance().getRoom().getTrackId())) {
                    adapter.notifyDataSetChanged();
                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading only on the first resume keeps local edits and added songs when returning from
        // MusicSearch; reloading would overwrite them.
        if (!loaded) {
            loaded = true;
            setTitleText(getString(R.string.title_room_music));
            setBackEnabled(true);
            setRightButton(getString(R.string.btn_finish), this);
            if (RoomManager.getInstance().getRoom() != null) {
                PlayList playlist = RoomManager.getInstance().getRoom().getPlayList();
                for (int i = 0; i < playlist.size(); i++) {
                    PlayEntry pe = playlist.getPlayEntity(i);
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("name", pe.getInfo().get("title"));
                        obj.put("cover", pe.getInfo().get("cover"));
                        obj.put("artist", pe.getInfo().get("desc"));
                        // Existing songs keep their room playlist id, which saveSongs sends alone
                        // to refer to them.
                        obj.put("id", pe.getInfo().get("id"));
                        obj.put("xiami_id", pe.getInfo().get("xiami_id"));
                        obj.put("duration", pe.getInfo().get("duration"));
                        songs.add(obj);
                    } catch (Exception e) {
                        Log.e("RoomMusicList", e.getMessage(), e);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRemove(int which) {
        // When the remove is blocked, isDeleteBlocked has already shown a toast and no dialog
        // appears.
        if (!isDeleteBlocked(which))
            showConfirmDialog(R.string.dialog_title_default,
                    R.string.remove_room_song_confirm,
                    R.string.dialog_btn_sure,
                    R.string.dialog_btn_cancel, new RoomMusicRemoveClick(this, which), null);
    }

    void saveSongs() {
        LoadingDialog.show(this);
        // Entries go into the array in the current order of `songs`, so the saved order follows
        // the user's drag and drop; for example [id "12", new song] becomes [{"id":"12"}, {name,
        // xiami_id, artist, cover, duration}].
        JSONArray array = new JSONArray();
        try {
            for (JSONObject object : songs) {
                JSONObject o = new JSONObject();
                // songs added here have id "0" and are sent with their full details
                if ("0".equals(object.getString("id"))) {
                    o.put("name", object.getString("name"));
                    o.put("xiami_id", object.getString("xiami_id"));
                    o.put("artist", object.getString("artist"));
                    o.put("cover", object.getString("cover"));
                    o.put("duration", object.getString("duration"));
                } else {
                    o.put("id", object.getString("id"));
                }
                array.put(o);
            }

        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
        }
        RoomManager.getInstance().addSongs(array, new RoomMusicEditChatListener(this));
    }

    boolean isDeleteBlocked(int which) {
        try {
            // Only shuffle mode blocks removal, and only for the row whose id equals the id of the
            // entry now playing; the id in the info map must be the same String for equals to
            // match.
            if (RoomManager.getInstance().getRoom().isShuffle() &&
                    songs.get(which).getString("id").equals(
                            RoomManager.getInstance().getRoom().getPlayList().getCurrentPlayEntity()
                                    .getInfo().get("id"))) {
                CustomToast.createToast(this, R.string.cannot_delete, Toast.LENGTH_SHORT).show();
                return true;
            } else
                return false;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_music) {
            Intent intent = new Intent(this, MusicSearch.class);
            UriRouter.getInstance().startActivity(this, intent);
        } else if (v.getId() == R.id.btn_right) {
            saveSongs();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps only log here; editing happens through drag, remove and the buttons.
        Logger.logDebug("onItemClick", position + "");
    }

    @Override
    public void onBackPressed() {
        if (modified) {
            // Save runs RoomMusicSaveClick and cancel runs RoomMusicFinishClick, so both buttons
            // act instead of merely closing the dialog.
            showConfirmDialog(R.string.dialog_title_default,
                    R.string.cancel_room_song_confirm,
                    R.string.dialog_btn_save,
                    R.string.dialog_btn_cancel, new RoomMusicSaveClick(this), new RoomMusicFinishClick(this));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void remove(int which) {
        modified = true;
        // Removes by index with no confirmation; the confirmed path arrives through onRemove.
        songs.remove(which);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void drop(int from, int to) {
        modified = true;
        Logger.logDebug("drop", "from:" + from + "  to:" + to);
        // The row is taken out and put back at `to`; with [A,B,C], drop(0,2) removes A to give
        // [B,C], then inserts at 2 to give [B,C,A].
        JSONObject object = songs.get(from);
        // Removes by object, and JSONObject keeps Object.equals, so exactly this instance is
        // removed.
        songs.remove(object);
        songs.add(to, object);
        adapter.notifyDataSetChanged();

    }

}
