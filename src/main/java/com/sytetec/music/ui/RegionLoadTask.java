/*
 * Reads all locations from LocationCache on a background thread. It then rebuilds Location's city
 * list on the UI thread and refreshes the adapter.
 */
package com.sytetec.music.ui;

import android.os.AsyncTask;

import com.sytetec.music.R;
import com.sytetec.music.database.LocationCache;
import com.sytetec.music.model.FormattedText;

import java.util.List;

class RegionLoadTask extends AsyncTask<String, Void, List<FormattedText>> {

	final Location location;

	RegionLoadTask(Location location) {
		this.location = location;
	}

	@Override
	protected List<FormattedText> doInBackground(String... params) {
		return loadRegions(params);
	}

	@Override
	protected void onPostExecute(List<FormattedText> result) {
		showRegions(result);
	}

	protected List<FormattedText> loadRegions(String... params) {
		List<FormattedText> result = LocationCache.getInstance().getAllLocations();
		return result;
	}

	protected void showRegions(List<FormattedText> regions) {
		// Example: 3 cached regions give 5 entries. The national entry with an empty code comes
		// first, then the regions, then the oversea entry with code "000000". A null or empty
		// result leaves the list unchanged.
		if (regions != null && regions.size() > 0) {
			location.cities.clear();
			location.cities.add(new FormattedText("", location.getString(R.string.national)));
			location.cities.addAll(regions);
			location.cities.add(new FormattedText("000000", location.getString(R.string.oversea)));
			location.adapter.notifyDataSetChanged();
		}
	}
}
