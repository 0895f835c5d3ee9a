/*
 * Shows a pull-to-refresh list of rooms fetched through getMainstreamRank, topped by a header that
 * previews two rooms and a shortcut to the user's current room. Loads start from the pull view's
 * refresh and load-more callbacks and from onResume, and each goes through loadPage, which passes
 * the reply to a RoomListLoader. The header (OnAirFragment) is built in onCreateView and fetches
 * its own two-room list separately. While the list moves, images are deferred: touch scrolling and
 * flinging hide adapter content and schedule pendingLoad, and going idle runs queued image tasks
 * and shows the visible rows.
 */
package com.sytetec.music.ui.room;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.adapter.HotHallAdapter;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.LocationManager2;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.PullListSource;
import com.sytetec.utils.image.ImageUtil;
import com.sytetec.utils.listener.OnLazyClickListener;
import com.sytetec.widget.simplepullview.SimplePullView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotHallFragment extends BaseRoomFragment implements PullListSource, SimplePullView.OnRefreshListioner {
    SimplePullView pullView;

    @Override
    public SimplePullView getPullView() {
        return pullView;
    }

    View emptyView;
    ListView listView;
    HotHallAdapter adapter;
    OnAirFragment header;
    String category;
    public void setCategory(String category) {
        this.category = category;
    }

    String tag = HotHallFragment.class.getName();

    /**
     * Rooms currently held; onResume reads it to decide whether a first load is needed.
     */
    JSONArray rooms;
    /**
     * Page index, starting at 1; PullListSource reads and sets it through getPageIndex and
     * setPageIndex.
     */
    int page = 1;

    @Override
    public void setPageIndex(int index) {
        page = index;
    }

    @Override
    public int getPageIndex() {
        return page;
    }

    public void loadPage(int pageIndex) {
        // Always requests from page 1 with a size of pageIndex * 20, so page 3 asks for 60 rooms
        // in one call rather than only rooms 41 to 60.
        final int count = pageIndex * 20;
        ApiClient.getInstance().getMainstreamRank(LocationManager2.getInstance().getAdCode(), getCategoryId(), 1, count, new RoomListLoader(this, this, pageIndex, count, pageIndex));
    }

    /**
     * Category "0" becomes null, so the request carries no category id; any other value, including
     * null, passes through unchanged.
     */
    public String getCategoryId(){
        if("0".equals(category))
            return null;
        return category;
    }
    /**
     * Does nothing until onCreateView has created the header.
     */
    public void refreshRoomHeader() {
        if (header != null) {
            header.updateShortcut();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.view_hothall, null);

        pullView = (SimplePullView) viewRoot.findViewById(R.id.simplepullview);
        emptyView = viewRoot.findViewById(R.id.layout_empty);
        listView = (ListView) viewRoot.findViewById(R.id.listview);
        // The header must be initialised before its root view can be added to the list.
        header = new OnAirFragment(getActivity());
        header.init();
        listView.addHeaderView(header.root);
        adapter = new HotHallAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ScrollListener());
        pullView.setRefreshListioner(this);

        return viewRoot;
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the current index; page is not advanced here, only through
        // setPageIndex.
        loadPage(page + 1);
    }

    @Override
    public void onRefresh() {
        // A refresh reloads from page 1 and re-fetches the header's two-room preview too.
        loadPage(1);
        header.loadRoomList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the first page only when rooms is null or empty, so coming back to a filled list
        // does not refetch it.
        if (rooms == null || rooms.length() == 0)
            loadPage(1);

    }

    Handler handler = new Handler();

    /**
     * One shared runnable, so removeCallbacks can cancel a pending run before a new 800 ms delay
     * is posted.
     */
    Runnable pendingLoad = new ImageTaskRunnable(this);

    class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItemPosition, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // On idle, queued image tasks run at once and the adapter shows only the visible
                // positions from first to last.
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    ImageUtil.get(view.getContext()).doTask();
                    int first = listView.getFirstVisiblePosition();
                    int last = listView.getLastVisiblePosition();
                    adapter.showPages(first, last);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // Each touch scroll restarts the 800 ms timer rather than stacking runs, and
                    // hides adapter content while moving.
                    handler.removeCallbacks(pendingLoad);
                    handler.postDelayed(pendingLoad, 800);
                    adapter.hideAll();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    // Flinging is treated the same as touch scrolling.
                    handler.removeCallbacks(pendingLoad);
                    handler.postDelayed(pendingLoad, 800);
                    adapter.hideAll();
                    break;
            }
        }

    }

    /**
     * Header view, not an Android Fragment, holding two room slots, a "more" entry and a shortcut;
     * init must run before root is used.
     */
    class OnAirFragment {

        Context context;
        View root;
        View moreLayout;
        RoomItem leftSlot;
        RoomItem rightSlot;

        View shortcutLayout;
        View listLayout;
        ImageView onairImage;
        ImageView avatarImage;
        ImageView arrowImage;

        OnLazyClickListener clickListener = new RoomClickListener(this);

        public OnAirFragment(Context context) {
            this.context = context;
        }

        void init() {
            // Inflates the header, binds both slots, then fills the shortcut and requests the room
            // preview; every view field used later is set here.
            root = LayoutInflater.from(context).inflate(R.layout.view_home_room_header, null);
            moreLayout = root.findViewById(R.id.layout_room_more);
            moreLayout.setOnClickListener(clickListener);
            shortcutLayout = root.findViewById(R.id.layout_shortcut);
            shortcutLayout.setOnClickListener(clickListener);

            listLayout = root.findViewById(R.id.layout_room_list);
            onairImage = (ImageView) root.findViewById(R.id.iv_onair_shortcut);
            avatarImage = (ImageView) root.findViewById(R.id.iv_avatar);
            arrowImage = (ImageView) root.findViewById(R.id.iv_arrow);
            ScreenAdapter.getInstance().setScaledSize(onairImage, 190, 66);
            ScreenAdapter.getInstance().setScaledSize(avatarImage, 60, 60);
            ScreenAdapter.getInstance().setMargins(avatarImage, 0, 0, 3, 0);
            leftSlot = new RoomItem(R.id.layout_room_left);
            rightSlot = new RoomItem(R.id.layout_room_right);
            leftSlot.bind(root);
            rightSlot.bind(root);

            updateShortcut();
            loadRoomList();
        }

        /**
         * Number of rooms the preview asks for, matching the two slots.
         */
        int roomCount = 2;

        void loadRoomList() {
            // Always asks for page 1, so the preview shows the top two rooms whatever page the
            // list has reached.
            ApiClient.getInstance().getRooms("", 1, roomCount, new RoomListCallback(this));
        }

        /**
         * The shortcut shows only when the user has a room and RoomManager reports muted; its
         * cover is then loaded as a round image and the arrow turns INVISIBLE, keeping its space.
         * Otherwise the shortcut is GONE and the arrow shows.
         */
        void updateShortcut() {
            if (UserManager.getInstance().getRoom() != null && RoomManager.getInstance().isMuted()) {
                JSONObject room = UserManager.getInstance().getRoom();
                try {
                    ImageUtil.get(context).getRoundImageMiniBitmap(room.getString("cover"), new ShortcutAvatarListener(this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                shortcutLayout.setVisibility(View.VISIBLE);
                arrowImage.setVisibility(View.INVISIBLE);
            } else {
                shortcutLayout.setVisibility(View.GONE);
                arrowImage.setVisibility(View.VISIBLE);
            }
        }

        /**
         * One preview slot; bind must run with the header root before setRoom, show or hide, since
         * they use the views it finds.
         */
        class RoomItem {

            OnLazyClickListener clickListener = new RoomItemClickListener(this);
            View root;
            ImageView coverImage;
            TextView titleText;
            TextView countText;
            JSONObject room;
            int roomViewId;

            public RoomItem(int roomViewId) {
                super();
                this.roomViewId = roomViewId;
            }

            void show() {
                root.setVisibility(View.VISIBLE);
            }

            void bind(View root) {
                // Finds the slot's own layout by roomViewId first, then its children inside it, so
                // both slots can share the same child ids.
                this.root = root.findViewById(roomViewId);
                coverImage = (ImageView) this.root.findViewById(R.id.iv_cover);
                titleText = (TextView) this.root.findViewById(R.id.tv_title);
                countText = (TextView) this.root.findViewById(R.id.tv_count);
                this.root.setOnClickListener(clickListener);
            }

            void setRoom(JSONObject room) {
                // room is stored before the JSON reads, so it is kept even when a missing field
                // stops the view updates part way.
                this.room = room;
                try {
                    titleText.setText(room.getString("name"));
                    countText.setText(room.getString("listener_count"));
                    // The default cover goes in first, so a slot filled again does not show the
                    // previous cover while the new one loads.
                    coverImage.setImageResource(R.drawable.icon_room_cover_default);
                    ImageUtil.get(context).getCornersImageMiniBitmap(room.getString("cover"), 5, new ItemAvatarListener(this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            void hide() {
                root.setVisibility(View.GONE);
            }
        }
    }
}
