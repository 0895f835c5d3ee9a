/*
 * Lists the idols of one anchor, whose JSON arrives in the "anchor" intent extra, in a
 * pull-to-refresh list; tapping a row opens Anchor for that entry. The anchor is parsed on the
 * first onResume, which stores anchorId and loads page 1. Refresh and load-more reuse that id and
 * do nothing while it is empty. Unlike the hot hall, each request asks for a single page of a
 * fixed 20 items by its own index.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytetec.music.R;
import com.sytetec.music.adapter.AnchorListAdapter;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;
import com.sytetec.widget.simplepullview.SimplePullView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

  public class IdolList extends BaseActivity implements AdapterView.OnItemClickListener,
      PullListSource, SimplePullView.OnRefreshListioner {

    boolean initialized;
    SimplePullView pullView;
    ListView listView;
    AnchorListAdapter adapter;
    JSONArray anchors;
    JSONObject anchor;
    String anchorId;
    int page = 1;
    int pageSize = 20;

    @Override
    public SimplePullView getPullView() {
      return pullView;
    }

    void loadPage(String anchorId, int pageIndex) {
      // pageIndex is the requested page and is also handed to the callback, which gets this
      // activity as its PullListSource.
      ApiClient.getInstance().getMyIdols(anchorId, pageIndex, pageSize,
          new IdolListCallback(this, this, pageIndex, pageSize, pageIndex));
    }

    @Override
    public void setPageIndex(int pageIndex) {
      page = pageIndex;
    }

    @Override
    public int getPageIndex() {
      return page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_idollist);
      pullView = (SimplePullView) findViewById(R.id.simplepullview);
      listView = (ListView) findViewById(R.id.listview);
      listView.setBackgroundColor(getResources().getColor(R.color.white));
      listView.setDivider(getResources().getDrawable(R.color.divider_second));
      listView.setDividerHeight(1);
      adapter = new AnchorListAdapter(this, AnchorListAdapter.AnchorListType.CHARM);
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(this);
      pullView.setRefreshListioner(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
      // Rows map straight onto anchors because this list adds no header view. While anchors is
      // null, a tap does nothing. The entry at that position is passed as a string in the "anchor"
      // extra, together with the anchorformuser action.
      if (anchors != null) {
        try {
          EventTracker.getInstance().trackOpenAnchorOther("other");
          Intent intent = new Intent(this, Anchor.class);
          intent.putExtra("anchor", anchors.getString(position));
          intent.setAction("com.sytetec.music.action.anchorformuser");
          UriRouter.getInstance().startActivity(this, intent);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public void onLoadMore() {
      if (!TextUtils.isEmpty(anchorId)) {
        loadPage(anchorId, page + 1);
      }
    }

    @Override
    public void onRefresh() {
      if (!TextUtils.isEmpty(anchorId)) {
        loadPage(anchorId, 1);
      }
    }

    @Override
    protected void onResume() {
      super.onResume();
      // Parsing happens once. If the extra is missing, is not valid JSON or lacks "id", anchorId
      // stays null, no loading is shown and pull actions do nothing.
      if (!initialized) {
        initialized = true;
        setBackEnabled(true);
        setTitleText(getString(R.string.title_idollist));
        final String anchorJson = getIntent().getStringExtra("anchor");
        if (!TextUtils.isEmpty(anchorJson)) {
          try {
            anchor = new JSONObject(anchorJson);
            anchorId = anchor.getString("id");
            showLoading();
            loadPage(anchorId, 1);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

      }
    }
  }
