/*
 * List adapter showing each FormattedText's formatted string in an item_location row. Rows reuse a
 * LocationHolder kept as the row view's tag, and the holder inflates its layout lazily on its
 * first refresh.
 */
package com.sytetec.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.model.FormattedText;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends BaseAdapter {

    Context context;
    /**
     * The constructor replaces this default list, so passing null makes getCount throw.
     */
    List<FormattedText> locations = new ArrayList<FormattedText>();

    public LocationAdapter(Context context, List<FormattedText> locations) {
        this.context = context;
        this.locations = locations;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the FormattedText at it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationHolder holder = null;
        // A convertView without a holder tag gets a fresh holder and is dropped; that holder's own
        // inflated view is returned instead.
        if (convertView != null && convertView.getTag() != null) {
            holder = (LocationHolder) convertView.getTag();
        } else {
            holder = new LocationHolder();
        }
        holder.refresh(position);
        // Tagging the returned view lets the next recycled call find this holder.
        holder.rootView.setTag(holder);
        return holder.rootView;
    }

    class LocationHolder {
        boolean m_init = false;

        void refresh(int position) {
            // m_init ensures the layout is inflated once per holder, so later refreshes only
            // rebind text.
            if (!m_init) {
                m_init = true;
                rootView = LayoutInflater.from(context).inflate(R.layout.item_location, null);
                provinceText = (TextView) rootView.findViewById(R.id.item_tv_province);
            }

            FormattedText formatted = locations.get(position);
            provinceText.setText(formatted.getFormatted());
        }

        TextView provinceText;
        View rootView;
    }
}
