/*
 * Shows a JSON array of album covers as a grid by packing columns (3) items into each list row.
 * getCount turns the item count into a row count, getView reuses an AlbumHolder kept on the row's
 * tag, and AlbumHolder.bindPosition inflates the row once, then fills each cover slot from the
 * array. Items at or past lockFrom load blurred and show a lock icon.
 */
package com.sytetec.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytetec.music.R;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.ui.Album;
import com.sytetec.utils.image.ImageUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumAdapter extends BaseAdapter {
	Context context;
	JSONObject extraJson;
	JSONArray jsonArray;
	int columns = 3;
	Album.PageListener albumListener;
	/**
	 * Index of the first locked item; 0 or below disables locking, so every cover loads normally.
	 */
	int lockFrom;

	public AlbumAdapter(Context context) {
		this.context = context;
	}

	public void setLockFrom(int from) {
		this.lockFrom = from;
	}

	public void setAlbumListener(Album.PageListener listener) {
		this.albumListener = listener;
	}

	public void setJsonArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}

	public void setExtraJson(JSONObject extraJson) {
		this.extraJson = extraJson;
	}

	@Override
	public int getCount() {
		// Rows are the item count divided by columns, rounded up: 7 items with 3 columns give 7/3
		// = 2, plus 1 for the remainder, so 3 rows. A null array gives 0 rows.
		return jsonArray == null ? 0 : (jsonArray.length() % columns == 0 ? jsonArray.length() / columns : jsonArray.length()/columns + 1);
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index rather than JSON data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumHolder holder;
		// A recycled view without a holder tag is not reused; the new holder inflates its own row.
		if (convertView != null && convertView.getTag() != null) {
			holder = (AlbumHolder) convertView.getTag();
		} else {
            holder = new AlbumHolder();
		}
		holder.bindPosition(position);
        holder.rootView.setTag(holder);
		return holder.rootView;
	}

	class AlbumHolder {
        /**
         * Gives listeners that receive this holder a way back to the enclosing adapter.
         */
        final AlbumAdapter adapter = AlbumAdapter.this;
        View rootView;
        int position;
        int coverSize;
        LinearLayout coversLayout;
        boolean inflated;

        void bindPosition(int p) {
            position = p;
            if (!inflated) {
                inflated = true;
                rootView = LayoutInflater.from(context).inflate(R.layout.item_album, null);
                coversLayout = (LinearLayout) rootView.findViewById(R.id.layout_covers);
                ScreenAdapter.getInstance().setScaledPadding(coversLayout, 8, 8, 8, 0);
                // Subtracts the row's 8-unit left and right padding and 2 units on each side of
                // every cover, then splits the rest evenly; with a design width of 720 this is
                // (720 - 16 - 12) / 3 = 230.
                coverSize = (ScreenAdapter.getInstance().getDesignWidth() - 16 - columns * 4) / columns;
                for (int i = 0; i < columns; i++) {
                    View childView = LayoutInflater.from(context).inflate(R.layout.item_album_cover, null);
                    ImageView iv = (ImageView) childView.findViewById(R.id.iv_cover);
                    ImageView lock = (ImageView) childView.findViewById(R.id.iv_lock);
                    LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    lps.weight = 1;
                    childView.setLayoutParams(lps);
                    ScreenAdapter.getInstance().setUniformScaledPadding(childView, 2);
                    ScreenAdapter.getInstance().setViewSize(iv, coverSize);
                    ScreenAdapter.getInstance().setViewSize(lock, coverSize);
                    coversLayout.addView(childView);
    			}
            }
            // Row p holds items p*columns through p*columns+columns-1, so row 2 holds items 6, 7
            // and 8.
            int rp1 = position * columns;
            int rp2;
            for (int i = 0; i < columns; i++) {
                rp2 = rp1 + i;
                try {
                    View itemRow = coversLayout.getChildAt(i);
                    if (rp2 >= jsonArray.length()) {
                        // INVISIBLE keeps the empty slot's space, so a short last row keeps its
                        // covers in their columns; with 7 items, row 2 shows item 6 and hides the
                        // slots for 7 and 8.
                        itemRow.setVisibility(View.INVISIBLE);
                    } else {
                        itemRow.setVisibility(View.VISIBLE);
                        JSONObject coverObj = jsonArray.getJSONObject(rp2);
                        ImageView iv = (ImageView) itemRow.findViewById(R.id.iv_cover);
                        // Resets the recycled view to the placeholder before the load below, so
                        // the previous cover does not linger.
                        iv.setImageResource(R.drawable.pic_default);
                        String url = coverObj.getString("image");
                        // Records the URL this view now expects; the listeners are given the same
                        // URL.
                        iv.setTag(R.id.tag_image_loader, url);
                        if (lockFrom > 0 && rp2 >= lockFrom) {// blur bitmap
                            ImageUtil.get(context).getBlurImageBitmap(url, new CoverImageListener(this, iv, url));
                        } else {
                            ImageUtil.get(context).getImageSmallBitmap(url, new ItemCoverListener(this, url, iv));
                        }
                        iv.setOnClickListener(new ItemClickListener(this, rp2));
                        ImageView lock = (ImageView) itemRow.findViewById(R.id.iv_lock);
                        if (lockFrom > 0 && rp2 >= lockFrom) {
                            lock.setVisibility(View.VISIBLE);
                        } else
                            lock.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // A failure in one slot, such as an item without "image", is logged and the
                    // loop moves on to the next slot.
                    e.printStackTrace();
                }
            }
        }
	}
}
