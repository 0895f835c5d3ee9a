/*
 * Shows the wealth rank, fetched with ApiClient.getTreasureRank, as a pull-to-refresh list backed
 * by data. onResume loads page 1 while data is empty, a pull refresh loads page 1, and load-more
 * asks for page + 1. Each request goes through a new ChatListCallback built with this fragment
 * passed twice. onCreateView never assigns loadingView, so the null checks leave it untouched.
 * Tapping a row opens Anchor with that row as a JSON string.
 */
package com.sytetec.music.ui.room;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytetec.music.R;
import com.sytetec.music.adapter.RankAdapter;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.LocationManager2;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.ui.Anchor;
import com.sytetec.music.ui.PullListSource;
import com.sytetec.utils.image.ImageUtil;
import com.sytetec.widget.simplepullview.SimplePullView;

import org.json.JSONArray;
import org.json.JSONException;

public class WealthRankFragment extends Fragment implements
	AdapterView.OnItemClickListener, PullListSource, SimplePullView.OnRefreshListioner {

	SimplePullView pullView;
	View loadingView, emptyView;
	ListView listView;
	RankAdapter adapter;
	JSONArray data;
	final RankAdapter.RankType rankType = RankAdapter.RankType.WEALTH;
	/**
	 * Starts at 1 and changes only through setPageIndex; onLoadMore with page = 1 requests page 2.
	 */
	int page = 1;
	int pageSize = 20;
	boolean loading = false;
	
	@Override
	public SimplePullView getPullView() {
		return pullView;
	}

	@Override
	public void setPageIndex(int pageIndex) {
		this.page = pageIndex;
	}
	
	@Override
	public int getPageIndex(){
		return page;
	}

	void loadRank(int page){
		// Same argument shape as the other rank callbacks: the fragment twice, then page, pageSize
		// and page again.
		ChatListCallback cb = new ChatListCallback(this, this, page, pageSize, page);
		ApiClient.getInstance().getTreasureRank(LocationManager2.getInstance().getCityAdCode(),page,cb);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.view_rank, null);
		pullView = (SimplePullView) root.findViewById(R.id.simplepullview);
		listView = (ListView) root.findViewById(R.id.listview);
		emptyView = root.findViewById(R.id.layout_empty);
		adapter = new RankAdapter(getActivity(), rankType);
		listView.setAdapter(adapter);
		listView.setDivider(getResources().getDrawable(R.color.divider_second));
		listView.setDividerHeight(1);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new ImageUtil.OnLockLoadImageScrollListener());
		pullView.setRefreshListioner(this);
		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (data != null) {
			try {
				EventTracker.getInstance().trackOpenAnchorOther("rank");
				Intent intent = new Intent(getActivity(),
						Anchor.class);
				// Positions index data directly; a JSONException from a bad index is caught, and
				// no activity starts.
				intent.putExtra("anchor", data.getString(position));
				intent.setAction("com.sytetec.music.action.anchorformlist");
				UriRouter.getInstance().startActivity(getActivity(), intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onLoadMore() {
		loadRank(page+1);
	}

	@Override
	public void onRefresh() {
		loadRank(1);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only while data is empty, so a filled tab keeps its rows when resumed.
		if (data == null || data.length() == 0) {
			if (loadingView != null) {
				loadingView.setVisibility(View.VISIBLE);
			}
			loadRank(1);
		}
	}
}
