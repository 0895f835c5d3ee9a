/*
 * Landing screen for visitors who are not logged in: logged-in users are sent straight to Home,
 * and everyone else sees a pull-to-refresh ranking list with a header of two featured rooms and
 * login/register buttons. The list is always fetched through loadPage, which is reached from the
 * first onResume, from pull refresh and load-more, and from the update broadcast that both the
 * province picker result and the gender filter send. The fields page and areaCode are shared state
 * read by these requests. The broadcast receiver exists only after the first onResume, which also
 * sets up the title bar buttons and shows the loading state.
 */
package com.sytetec.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.adapter.HotHallAdapter;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.LocationManager2;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.common.Logger;
import com.sytetec.music.instant.callback.InstantBroadcastUtil;
import com.sytetec.music.ui.popup.GenderPopupWindow;
import com.sytetec.music.ui.popup.GenderPopupWindow.OnGenderSelectListener;
import com.sytetec.utils.image.ImageUtil;
import com.sytetec.utils.listener.OnLazyClickListener;
import com.sytetec.widget.simplepullview.SimplePullView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

  public class HotHall extends LocationActivity implements View.OnClickListener,
      OnGenderSelectListener, PullListSource, SimplePullView.OnRefreshListioner {
    static String TAG = HotHall.class.getName();
    UpdateLocationReceiver receiver;
    /**
     * Page index for the PullListSource contract; this class never advances it itself, only
     * setPageIndex does, and HeaderView.loadRooms reads it too.
     */
    int page = 1;
    String areaCode;
    /**
     * Guards onResume so that setup, the first load and receiver registration happen once per
     * instance.
     */
    boolean initialized;
    View contentView;
    SimplePullView pullView;
    View emptyView;
    ListView listView;
    JSONArray items;
    HotHallAdapter adapter;
    HeaderView header;
    LoginRegView loginRegView;
    GenderPopupWindow genderPopup;
    Handler handler = new Handler();
    /**
     * One shared runnable, so removeCallbacks in the scroll listener can cancel the pending run
     * before posting it again.
     */
    Runnable scrollSettleTask = new HotHallImageTask(this);

    @Override
    public SimplePullView getPullView() {
      return pullView;
    }

    @Override
    public void onGenderSelected(int gender) {
      setRightButton(getString(R.string.btn_filter, genderPopup.getGenderText()), this);
      setAreaCode(gender + "");
      InstantBroadcastUtil.sendBroadcast2(
          "com.sytetec.music.action.updatelocation_hothall", null);
    }

    public void setAreaCode(String areaCode) {
      this.areaCode = areaCode;
    }

    @Override
    public void setPageIndex(int pageIndex) {
      page = pageIndex;
    }

    @Override
    public int getPageIndex() {
      return page;
    }

    // "0" means no filter
    public String getAreaCode() {
      // Also returns null while areaCode was never set, so both the unset state and "0" pass null
      // to the request.
      return "0".equals(areaCode) ? null : areaCode;
    }

    private void loadPage(int pageIndex) {
      // The request always starts at page 1, and its size grows with the index, so each load
      // fetches everything up to that page: loadPage(3) asks for 60 items from page 1. The
      // callback gets the target index, that size and this activity as PullListSource.
      int pageSize = pageIndex * 20;
      ApiClient.getInstance().getMainstreamRank(
          LocationManager2.getInstance().getAdCode(), getAreaCode(), 1,
          pageSize,
          new HotHallListCallback(this, this, pageIndex, pageSize, pageIndex));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only result code 1006 is handled, and it must carry "geocode" and "province" extras. The
      // new region is stored and shown on the left button, and the broadcast reloads page 1
      // through the receiver registered in onResume.
      switch (resultCode) {
        case 1006:
          LocationManager2.getInstance().setAdCodeAndProvince(
              data.getStringExtra("geocode"),
              data.getStringExtra("province"));
          setLeftButton(LocationManager2.getInstance().getProvinceName(),
              R.drawable.icon_unfold, this);
          InstantBroadcastUtil
              .sendBroadcast2("com.sytetec.music.action.updatelocation_hothall", null);
          break;
        default:
          break;
      }
    }

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.tv_left:
          Intent intent = new Intent(this, Location.class);
          // The province picker gets from=2 and the current province; its choice comes back
          // through onActivityResult.
          intent.putExtra("from", 2);
          intent.putExtra("currentProvince", LocationManager2.getInstance()
              .getProvinceName());
          UriRouter.getInstance().startActivityForResult(this, intent, 0);
          break;
        case R.id.btn_right:
          // The popup is offset down by the title bar plus status bar height.
          genderPopup.showAt(v, 0, getTitleBarHeight() + getStatusBarHeight());
          break;
      }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_hothall);
      genderPopup = new GenderPopupWindow(this);
      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

      // Logged-in users are redirected to Home and this activity finishes, leaving the list,
      // header and receiver unset, which is why onDestroy null-checks receiver.
      if (UserManager.getInstance().isLoggedIn()) {
        UriRouter.getInstance().startActivity(Home.class);
        finish();
      } else {
        contentView = findViewById(R.id.layout_hothall);
        pullView = (SimplePullView) findViewById(R.id.simplepullview);
        pullView.setRefreshListioner(this);
        emptyView = findViewById(R.id.layout_empty);
        listView = (ListView) findViewById(R.id.listview);
        header = new HeaderView(this);
        // bindHeader both inflates the header and starts the room request, so rootView is ready
        // before addHeaderView uses it.
        header.bindHeader();
        listView.addHeaderView(header.rootView);
        adapter = new HotHallAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ScrollListener());

        loginRegView = new LoginRegView(this);
        loginRegView.bindLoginButtons(contentView);
      }
    }

    @Override
    protected void onDestroy() {
      if (receiver != null) {
        unregisterReceiver(receiver);
      }
      super.onDestroy();
    }

    @Override
    public void onLoadMore() {
      // Only requests the next index; page changes only when setPageIndex is called.
      loadPage(page + 1);

    }

    @Override
    public void onRefresh() {
      loadPage(1);
    }

    @Override
    protected void onResume() {
      super.onResume();
      // Runs once, so later resumes reload nothing. The receiver is registered only here, after
      // the first loadPage call has been made.
      if (!initialized) {
        initialized = true;
        setTitleText(getString(R.string.title_hothall));
        setLeftButton(LocationManager2.getInstance().getProvinceName(),
            R.drawable.icon_unfold, this);
        setRightButton(getString(R.string.btn_filter, genderPopup.getGenderText()), this);
        genderPopup.setListener(this);
        showLoading();
        loadPage(1);
        registerLocationReceiver();
        // The launching intent is routed only after the title bar, the first load and the receiver
        // are set up.
        UriRouter.getInstance().routeSchemaIntent(this, getIntent());
      }
    }

    private void registerLocationReceiver() {
      receiver = new UpdateLocationReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.sytetec.music.action.updatelocation_hothall");
      registerReceiver(receiver, filter);
    }

    public class UpdateLocationReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.logVerbose("HotHallReceiver", action + "");
        if ("com.sytetec.music.action.updatelocation_hothall".equals(action)) {
          loadPage(1);
        }
      }
    }

    class ScrollListener implements AbsListView.OnScrollListener {

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
          int visibleItemCount, int totalItemCount) {
      }

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // On idle, pending image work runs and the adapter is told which rows are visible. Both
        // kinds of scrolling hide everything and push scrollSettleTask 800 ms out, so continued
        // scrolling keeps postponing it and it runs 800 ms after the last fling or touch-scroll
        // change.
        switch (scrollState) {
          case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            ImageUtil.get(view.getContext()).doTask();
            int firstPosition = listView.getFirstVisiblePosition();
            int lastPosition = listView.getLastVisiblePosition();
            adapter.showPages(firstPosition, lastPosition);
            break;
          case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            // 滑的时候
            handler.removeCallbacks(scrollSettleTask);
            handler.postDelayed(scrollSettleTask, 800);
            adapter.hideAll();
            break;
          case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            handler.removeCallbacks(scrollSettleTask);
            handler.postDelayed(scrollSettleTask, 800);
            adapter.hideAll();

            break;
          default:
            break;
        }
      }
    }

    /**
     * Header above the list with two featured room slots, a shortcut area, an avatar and a "more"
     * link. pageSize 2 matches the two RoomItem slots.
     */
    class HeaderView {
      Context context;
      View rootView;
      View roomMore;
      int pageSize = 2;
      RoomItem leftRoom;
      RoomItem rightRoom;
      OnLazyClickListener clickListener = new HotHallClickListener(this);
      View shortcutLayout;
      ImageView avatarImage;
      ImageView arrowImage;
      View roomListLayout;
      ImageView onairShortcutImage;
      public HeaderView(Context c) {
        context = c;
      }

      /**
       * Both rooms must be bound before loadRooms, because fillRoom writes into the views that
       * bindView looks up. The header is inflated without a parent, as addHeaderView attaches it
       * later.
       */
      void bindHeader() {
        rootView = LayoutInflater.from(context).inflate(
            R.layout.view_home_room_header, null);
        roomMore = rootView.findViewById(R.id.layout_room_more);
        shortcutLayout = rootView.findViewById(R.id.layout_shortcut);
        roomListLayout = rootView.findViewById(R.id.layout_room_list);
        onairShortcutImage = (ImageView) rootView.findViewById(R.id.iv_onair_shortcut);
        avatarImage = (ImageView) rootView.findViewById(R.id.iv_avatar);
        arrowImage = (ImageView) rootView.findViewById(R.id.iv_arrow);
        ScreenAdapter.getInstance().setScaledSize(onairShortcutImage, 190, 66);
        ScreenAdapter.getInstance().setScaledSize(avatarImage, 60, 60);
        ScreenAdapter.getInstance().setMargins(avatarImage, 0, 0, 3, 0);
        leftRoom = new RoomItem(R.id.layout_room_left);
        rightRoom = new RoomItem(R.id.layout_room_right);
        leftRoom.bindView(rootView);
        rightRoom.bindView(rootView);
        roomMore.setOnClickListener(clickListener);
        // The shortcut area starts hidden, with the arrow shown instead.
        collapseShortcut();
        loadRooms();
      }

      void loadRooms() {
        // page here is HotHall's list page, so the rooms are requested with the list's current
        // index; this is 1 when bindHeader runs from onCreate. Two rooms are requested per page.
        ApiClient.getInstance().getRooms("", page, pageSize,
            new HotHallSectionCallback(this));
      }

      void collapseShortcut() {
        shortcutLayout.setVisibility(View.GONE);
        arrowImage.setVisibility(View.VISIBLE);
      }

      class RoomItem {
        int layoutId;
        View itemView;
        ImageView coverImage;
        TextView titleText;
        TextView countText;
        JSONObject room;
        OnLazyClickListener clickListener = new LoginClickListener(this);

        public RoomItem(int resId) {
          layoutId = resId;
        }

        void bindView(View root) {
          itemView = root.findViewById(layoutId);
          coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
          titleText = (TextView) itemView.findViewById(R.id.tv_title);
          countText = (TextView) itemView.findViewById(R.id.tv_count);
          itemView.setOnClickListener(clickListener);
        }

        void fillRoom(JSONObject section) {
          // Keeps the section in room, then fills the views in order. The default cover is set
          // before the async rounded-corner load (radius 5.0) can replace it. A missing key stops
          // the fill at that point: without "listener_count", the title is set but the count and
          // cover keep their previous state.
          room = section;
          try {
            titleText.setText(section.getString("name"));
            countText.setText(section.getString("listener_count"));
            coverImage.setImageResource(R.drawable.icon_room_cover_default);
            ImageUtil.get(context).getCornersImageMiniBitmap(
                section.getString("cover"), 5.0F, new SectionImageListener(this));
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        void show() {
          itemView.setVisibility(View.VISIBLE);
        }

        void hide() {
          itemView.setVisibility(View.GONE);
        }
      }
    }

    /**
     * The login and register buttons inside layout_login_reg open Login or Register through
     * UriRouter, using the activity passed in as context.
     */
    class LoginRegView implements View.OnClickListener {
      Context context;
      Button loginButton;
      Button registerButton;
      View layout;

      public LoginRegView(Context ctx) {
        context = ctx;
      }

      void bindLoginButtons(View root) {
        layout = root.findViewById(R.id.layout_login_reg);
        loginButton = (Button) layout.findViewById(R.id.btn_login);
        registerButton = (Button) layout.findViewById(R.id.btn_reg);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
      }

      @Override
      public void onClick(View v) {
        switch (v.getId()) {
          case R.id.btn_reg:
            UriRouter.getInstance().startActivity(this.context,
                new Intent(this.context, Register.class));
            break;
          case R.id.btn_login:
            UriRouter.getInstance().startActivity(this.context,
                new Intent(this.context, Login.class));
            break;
        }
      }
    }

  }
