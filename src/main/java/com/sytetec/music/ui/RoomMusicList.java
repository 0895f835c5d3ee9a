/*
 * Shows the current room's playlist read-only, rebuilt on every resume by converting each
 * PlayEntry of RoomManager's room into a JSON row for MusicListEditAdapter. A non-selectable
 * header row opens RoomMusicListEdit, and a "fastAddMusic" extra opens that editor at once. A
 * broadcast receiver redraws the list when the playlist broadcast names the current room. Tapping
 * a song asks RoomManager to fetch messages for that song's id and closes the screen.
 */
package com.sytetec.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sytetec.music.R;
import com.sytetec.music.adapter.MusicListEditAdapter;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.common.Logger;
import com.sytetec.playerservice.PlayEntry;
import com.sytetec.playerservice.PlayList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomMusicList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private boolean loaded;
    private ListView listView;
    private RelativeLayout headerView;
    private MusicListEditAdapter adapter;
    private List<JSONObject> songs;
    /**
     * Created and registered in onCreate; it refers to the adapter, which already exists by then.
     */
    PlaylistChangeReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roommusiclist);
        listView = (ListView) findViewById(R.id.listview);
        // Inflated with a null root because ListView.addHeaderView supplies the layout parameters.
        View view = LayoutInflater.from(this).inflate(R.layout.view_roommusiclist_header, null);
        headerView = (RelativeLayout) view.findViewById(R.id.btn_room_sortmusic);
        // Passing false as isSelectable keeps item clicks from firing for the header, so
        // onItemClick only sees song rows at positions 1 and up.
        listView.addHeaderView(view, null, false);
        headerView.setOnClickListener(this);
        songs = new ArrayList<JSONObject>();
        adapter = new MusicListEditAdapter(this, songs, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        registerPlaylistReceiver();
        // The extra must be present and true; with an absent extra the default false applies.
        if (getIntent().hasExtra("fastAddMusic") && getIntent().getBooleanExtra("fastAddMusic", false)) {
            Intent intent = new Intent(this, RoomMusicListEdit.class);
            intent.putExtra("fastAddMusic", true);
            UriRouter.getInstance().startActivity(this, intent);

        }

    }

    void registerPlaylistReceiver() {
        receiver = new PlaylistChangeReceiver();
        IntentFilter filter = new IntentFilter();
        // The same action string is also registered by RoomMusicListEdit, so one broadcast updates
        // both screens.
        filter.addAction("com.sytetec.music.br.opplaylist");
        this.registerReceiver(receiver, filter);

    }

    public class PlaylistChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.sytetec.music.br.opplaylist")) {
                String roomId = intent.getStringExtra("room_id");
                // Only redraws the existing rows; `songs` is not rebuilt here, so the rows change
                // only in how the adapter draws them until the next onResume.
                if (RoomManager.getInstance().getRoom() != null && roomId != null &&
                        roomId.equals(RoomManager.getInstance().getRoom().getTrackId())) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_room_sortmusic) {
            Intent intent = new Intent(this, RoomMusicListEdit.class);
            UriRouter.getInstance().startActivity(this, intent);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.logDebug("onItemClick", position + "");
        // the list has a header view at position 0
        JSONObject object = songs.get(position - 1);
        try {
            // If the row has no "id", getString throws before finish, the error is logged and the
            // screen stays open.
            RoomManager.getInstance().fetchRoomMessagesById(object.getString("id"), null);
            finish();
        } catch (JSONException e) {
            Log.e("Room", e.getMessage(), e);
        }
    }

    @Override
    protected void onResume() {
        // Unlike most screens here, the title setup and list rebuild run before super.onResume,
        // which is called at the end.
        if (!loaded) {
            loaded = true;
            setTitleText(getString(R.string.title_room_music));
            setBackEnabled(true);
        }
        if (RoomManager.getInstance().getRoom() != null) {
            // Clearing before the rebuild stops repeated resumes from duplicating every song.
            if (songs.size() > 0) {
                songs.clear();
            }
            PlayList playlist = RoomManager.getInstance().getRoom().getPlayList();
            for (int i = 0; i < playlist.size(); i++) {
                PlayEntry pe = playlist.getPlayEntity(i);
                try {
                    JSONObject obj = new JSONObject();
                    // PlayEntry info keys are renamed to what the adapter reads: "title" becomes
                    // "name" and "desc" becomes "artist"; the other keys keep their names.
                    obj.put("name", pe.getInfo().get("title"));
                    obj.put("cover", pe.getInfo().get("cover"));
                    obj.put("artist", pe.getInfo().get("desc"));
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
        super.onResume();
    }
}
