/*
 * Lists purchasable plans from a JSON array, each row showing the entry's "name" and "cost" next
 * to a buy button. setItems supplies the array, and getCount reports zero until it is set. A tap
 * on the buy button reports the row position to the Vip.PlanSelectListener, if one is set. getItem
 * and getItemId carry no data, so callers work from positions into the same array.
 */
package com.sytetec.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.ui.Vip;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipListAdapter extends BaseAdapter {

	Context context;

	JSONArray items;

	Vip.PlanSelectListener buyListener;

	public VipListAdapter(Context context) {
		this.context = context;
	}

	public void setBuyListener(Vip.PlanSelectListener buyListener) {
		this.buyListener = buyListener;
	}

	public void setItems(JSONArray items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed: null is returned for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VipViewHolder holder;
		if (convertView != null && convertView.getTag() != null) {
			holder = (VipViewHolder) convertView.getTag();
		} else {
			holder = new VipViewHolder();
		}
		holder.bind(position);
		holder.itemView.setTag(holder);
		return holder.itemView;
	}

	class VipViewHolder {

		View itemView;

		TextView nameView;

		TextView moneyView;

		Button buyButton;

		boolean inflated;

		public void bind(final int position) {
			if (!inflated) {
				LayoutInflater inflater = LayoutInflater.from(context);
				itemView = inflater.inflate(R.layout.item_vip, null);
				nameView = (TextView) itemView.findViewById(R.id.tv_name);
				moneyView = (TextView) itemView.findViewById(R.id.tv_money);
				buyButton = (Button) itemView.findViewById(R.id.btn_buy);
				// The listener reports the position given to the bind call that created it.
				buyButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (buyListener != null) {
							buyListener.onPlanSelected(position);
						}
					}
				});
			}
			try {
				// A missing entry or key is printed and leaves the text views unchanged.
				JSONObject item = items.getJSONObject(position);
				nameView.setText(item.getString("name"));
				moneyView.setText(item.getString("cost"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
