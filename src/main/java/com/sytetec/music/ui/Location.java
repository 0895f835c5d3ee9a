/*
 * Lets the user choose a province, either from a region list or from the GPS position in a header
 * row, and hands the choice back through setResult. RegionLoadTask fills cities for the adapter,
 * and onResume starts it only while cities is empty. onResume also sets province and geocode from
 * LocationManager2. A header tap or a row tap overwrites them before returnResult. The "from"
 * extra read in onCreate decides both the result code and which event is tracked.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.adapter.LocationAdapter;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.LocationManager2;
import com.sytetec.music.model.FormattedText;

import java.util.ArrayList;
import java.util.List;

public class Location extends BaseActivity implements OnClickListener, OnItemClickListener {

	private View headerView;

	private TextView positionText;

	private String province;

	boolean initialized;

	private String geocode;
	
	List<FormattedText> cities;
	
	LocationAdapter adapter;

	private ListView listView;
	
	/**
	 * Taken from the "from" extra: 0, 1 and 2 map to result codes 1004, 1005 and 1006, and any
	 * other value gives 0.
	 */
	int fromType = 0;

	private void loadCities(){
		new RegionLoadTask(this).execute("");
	}

	private void returnResult() {
		Intent i = new Intent();	
		Bundle bundle = new Bundle();
		bundle.putString("province", province);
		bundle.putString("geocode", geocode);
		i.putExtras(bundle);	
		setResult(resultCode(), i);
		finish();
	}
	
	// result code depends on the screen that opened this one
	private int resultCode(){
		int code = 0;
		switch (fromType) {
		case 0:
			code = 1004;
			break;
		case 1:
			code = 1005;
			break;
		case 2:
			code = 1006;
			break;
		default:
			break;
		}
		return code;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Pairs with the bottom slide-in in onCreate, so the screen leaves downward.
		overridePendingTransition(android.R.anim.fade_in,  R.anim.out_to_bottom);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_location_position:
			// Without a GPS fix, the province and geocode that onResume loaded are returned
			// unchanged.
			if(LocationManager2.getInstance().getLocation() != null){
				this.province = LocationManager2.getInstance().stripAdminSuffix(LocationManager2.getInstance().getLocation().getProvince());
				this.geocode = LocationManager2.getInstance().getLocation().getAdCode();
			}
			returnResult();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.in_from_bottom,  android.R.anim.fade_out);
		setContentView(R.layout.activity_location);
		listView = (ListView) findViewById(R.id.lv_location);
		headerView = LayoutInflater.from(this).inflate(R.layout.view_location_header, null);
		positionText = (TextView) headerView.findViewById(R.id.tv_location_position);
		// The header is added as not selectable, and every row position after it is shifted by the
		// header count.
		listView.addHeaderView(headerView, null, false);
		cities = new ArrayList<FormattedText>();
		adapter = new LocationAdapter(this, cities);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		positionText.setOnClickListener(this);
		fromType = getIntent().getIntExtra("from", 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Subtracts the header count from the list position, so with one header the tap at
			// position 3 reads cities entry 2.
			this.province = this.cities.get(position - listView.getHeaderViewsCount()).getFormatted();
			this.geocode = this.cities.get(position - listView.getHeaderViewsCount()).getKey();
			saveLocation(this.province);
		} catch (Exception e) {
		}
		// Runs even when the lookup above threw, and then returns whatever province and geocode
		// were already set.
		returnResult();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!initialized){
			initialized = true;
			setBackEnabled(true);
		}
		setTitleText(getString(R.string.current_location)+getIntent().getStringExtra("currentProvince"));
		// These defaults are what a later header tap returns if no location is available.
		this.province = LocationManager2.getInstance().getProvinceName();
		this.geocode = LocationManager2.getInstance().getAdCode();
		if(LocationManager2.getInstance().getLocation()!=null){
			String name = LocationManager2.getInstance().stripAdminSuffix(LocationManager2.getInstance().getLocation().getProvince());
			if(name == null)
				name = getString(R.string.national);
			positionText.setText(name);
		}
		else positionText.setText(getString(R.string.no_gps));
		// Loads the region list only while it is empty, so resuming the screen again doesn't
		// reload it.
		if(cities.size() == 0)
			loadCities();
	}

	

	@Override
	protected void onStop() {
		super.onStop();
	}

	void saveLocation(String province){
		// Origins 0 and 2 log a home location change, 1 logs a rank change, and any other value
		// logs nothing.
		switch (fromType) {
		case 0:
		case 2:
			EventTracker.getInstance().trackLocationChangeHome(province);
			break;
		case 1:
			EventTracker.getInstance().trackLocationChangeRank(province);
			break;
		default:
			break;
		}
	}
}
