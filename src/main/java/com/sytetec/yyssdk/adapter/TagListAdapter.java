/*
 * Shows a list of tag entries as rows with an icon, a title and an arrow, and opens a song list
 * screen when a row is tapped. Each entry is a JSONObject with "id", "name" and an optional
 * "image". The constructor registers the adapter as the ListView's click listener, so the same
 * items list backs both drawing and click handling. getView reuses rows through a ViewHolder kept
 * in the view tag and loads icons asynchronously. Each icon is tagged with the image it expects,
 * so late loads for recycled rows are dropped.
 */
package com.sytetec.yyssdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.yyssdk.common.AnimationLoader;
import com.sytetec.yyssdk.common.AsyncImageLoader;
import com.sytetec.yyssdk.common.Env;
import com.sytetec.yyssdk.common.Res;
import com.sytetec.yyssdk.ui.YYSSDKSongList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor attaches only the click listener; setting this adapter on the ListView is left
 * to the caller.
 */
public class TagListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context mContext;

    private ListView mListView;

    /**
     * Replaced by the constructor argument. A null list makes getCount report zero rows, but the
     * other methods index the list directly.
     */
    private List<JSONObject> items = new ArrayList<JSONObject>();

    public TagListAdapter(Context mContext, List<JSONObject> items,
                          ListView listViews) {
        this.mContext = mContext;
        this.items = items;
        this.mListView = listViews;
        // Taps on any row go to onItemClick below, which reads the same items list by position.
        mListView.setOnItemClickListener(this);
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Falls back to 0 when the item has no "id" or it cannot be read as a number; the
        // exception is only logged.
        long id = 0;
        try {
            id = items.get(position).getLong("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A convertView without a holder tag is handled like a missing one and replaced by a newly
        // inflated row, so only rows built here are reused.
        if ((null == convertView) || (convertView.getTag() == null)) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated without a parent; the three child views are looked up once and cached in
            // the holder.
            convertView = inflater.inflate(Res.get().getLayoutId("yyssdk_item_list"), null);
            holder.icon = (ImageView) convertView
                    .findViewById(Res.get().getIdId("tag_list_icon"));
            holder.title = (TextView) convertView
                    .findViewById(Res.get().getIdId("tag_list_title"));
            holder.arrow = (ImageView) convertView
                    .findViewById(Res.get().getIdId("tag_list_arrowicon"));
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A position past the end of the list returns the row as inflated or recycled, without
        // binding any data to it.
        if (position < items.size()) {
            try {

                final Object image = items.get(position).get("image");

                // The icon is sized to a 110 by 110 scaled box before the branch, so rows with and
                // without an image keep the same layout.
                Env.get().setViewScaleLength(holder.icon, 110, 110);
                if (image != null && !image.toString().equals("")) {
                    // Remember which image this view expects, so a late callback for a recycled view is ignored
                    holder.icon.setTag(
                            Res.get()
                                    .getIdId("yyssdk_tag_image_loader"),
                            image);
                    final ImageView icon = holder.icon;
                    // The loader may return a bitmap at once. Otherwise the callback fires later
                    // and applies the bitmap only if the icon's loader tag still equals this row's
                    // image, meaning the view has not been rebound to another item.
                    Bitmap loadedBitmap = AsyncImageLoader.get()
                            .loadBitmapNoResize(image.toString(),
                                    new AsyncImageLoader.ImageCallback() {

                                        @Override
                                        public void imageLoaded(
                                                Bitmap imageBitmap,
                                                String imageUrl) {
                                            if (icon != null
                                                    && imageBitmap != null) {
                                                if (image
                                                        .equals(icon
                                                                .getTag(Res
                                                                        .get()
                                                                        .getIdId("yyssdk_tag_image_loader")))) {
                                                    icon.setVisibility(View.VISIBLE);
                                                    icon.setImageBitmap(imageBitmap);
                                                    // A second tag records which image has already been
                                                    // faded in. Binding the same image to the same view
                                                    // again shows it without replaying the one-second
                                                    // alpha animation.
                                                    if (!image.equals(icon
                                                            .getTag(Res.get()
                                                                    .getIdId("yyssdk_tag_image_url")))) {
                                                        icon.setTag(
                                                                Res
                                                                        .get()
                                                                        .getIdId("yyssdk_tag_image_url"),
                                                                image);
                                                        icon.startAnimation(AnimationLoader
                                                                .get()
                                                                .getAlphaAnimation(
                                                                        1000));
                                                    }
                                                }
                                            }

                                        }
                                    });
                    // A null return means the image is still loading, so the icon stays invisible
                    // until the callback makes it visible.
                    if (loadedBitmap == null) {
                        holder.icon.setVisibility(View.INVISIBLE);
                    } else {
                        holder.icon.setImageBitmap(loadedBitmap);
                        holder.icon.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Clearing the loader tag makes any pending callback for this recycled view
                    // fail its equality check, so an earlier row's image cannot appear here.
                    holder.icon.setTag(
                            Res.get()
                                    .getIdId("yyssdk_tag_image_loader"),
                            null);
                    holder.icon.setVisibility(View.INVISIBLE);
                }
                String name = items.get(position).getString("name");
                holder.title.setText(name);
                holder.title.setPadding(0, 12, 0, 0);
                // The arrow gets a 50 by 25 scaled size on every bind, whether the row is new or
                // reused.
                Env.get().setViewScaleLength(holder.arrow, 50, 25);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {
            // The id and name are passed as string extras; getString turns a numeric id into its
            // text form.
            JSONObject item = items.get(position);
            // Starting for a result needs mContext to be an Activity, and the cast below fails for
            // any other Context. Request code 100 marks the reply from the song list.
            Intent intent = new Intent(mContext, YYSSDKSongList.class);
            intent.putExtra("tagId", item.getString("id"));
            intent.putExtra("tagName", item.getString("name"));
            ((Activity) mContext).startActivityForResult(intent, 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Caches the row's child views so that reuse skips the findViewById lookups.
     */
    static class ViewHolder {
        ImageView icon, arrow;
        TextView title;
    }
}
