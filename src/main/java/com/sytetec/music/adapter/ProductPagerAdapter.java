/*
 * Pages a JSON array of products into grids of eight and tracks one selected product index across
 * all pages. instantiateItem builds a fresh ProductPageHolder for each page, whose GridView uses a
 * ProductGridAdapter to map each cell to product pageIndex*8+position. The highlight view of every
 * inflated cell is collected in pageViews, so a click can clear all highlights before marking the
 * tapped cell. getSelectedProduct then reads the product at selectedIndex, and setProducts swaps
 * the array and notifies the pager.
 */
package com.sytetec.music.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sytetec.music.R;
import com.sytetec.utils.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductPagerAdapter extends PagerAdapter{
	JSONArray productArray;
	/**
	 * Starts at 0, so the first product counts as selected until a cell is clicked.
	 */
	int selectedIndex;
	Context context;
	/**
	 * Holds the layout_pre view of every grid cell inflated so far, across all pages;
	 * clearSelection walks the whole list.
	 */
	List<View> pageViews;
	
	public ProductPagerAdapter(Context context){
		super();
		this.context=context;
		this.pageViews=new ArrayList<View>();
	}
	
	/**
	 * Prints a trace and returns null when selectedIndex is outside the array.
	 */
	public JSONObject getSelectedProduct(){
		try {
			return productArray.getJSONObject(selectedIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Deselects every collected cell highlight, including those on pages other than the current
	 * one.
	 */
	void clearSelection(int index){
		for(View view:pageViews){
			view.setSelected(false);
		}
	}
	
	@Override
	public int getCount() {
		// Eight products per page. For example, 10 products give (10+7)/8 = 2 pages, and an empty or
		// null array gives none.
		return (productArray==null || productArray.length()==0)?0:(productArray.length()+7)/8;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==(View)object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Creates a new holder on every call, so pages are rebuilt each time rather than recycled.
		ProductPageHolder holder=new ProductPageHolder(context);
		holder.bindPage(position);
		container.addView(holder.view);
		return holder.view;
	}	
	
	class ProductPageHolder implements AdapterView.OnItemClickListener{
		int pageIndex;
		View view;
		GridView grid;
		ProductGridAdapter adapter;
		Context context;
		public ProductPageHolder(Context context){
			this.context=context;
		}
		void bindPage(int index){
			this.pageIndex=index;
			view=LayoutInflater.from(context).inflate(R.layout.view_grid, null);
			grid=(GridView)view.findViewById(R.id.gv_pre);
			adapter=new ProductGridAdapter(index);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(this);
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Uses the same eight-per-page mapping as the grid; for example, position 2 on page 1
			// is product 10.
			int index=pageIndex*8+position;
			// Ignores cells past the last product. With 10 products, positions 2 to 7 on page 1
			// map to 10 to 15 and do nothing.
			if(index<=productArray.length()-1){
				selectedIndex=index;
				// Clearing every highlight first leaves only the tapped cell's layout_pre
				// selected.
				clearSelection(selectedIndex);
				view.findViewById(R.id.layout_pre).setSelected(true);
			}
		}
	}
	
	class ProductGridAdapter extends android.widget.BaseAdapter {

		@Override
		public int getCount() {
			// Every page shows eight cells, so the last page can have cells with no product bound.
			return 8;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		int pageIndex;
		
		public ProductGridAdapter(int pageIndex){
			this.pageIndex=pageIndex;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductViewHolder holder=null;
			if(convertView!=null && convertView.getTag()!=null){
				holder=(ProductViewHolder)convertView.getTag();
			}
			else{
				holder=new ProductViewHolder(context);
			}
			holder.bindItem(position);
			convertView=holder.itemView;
			convertView.setTag(holder);
			return convertView;
		}

		class ProductViewHolder{
			boolean initialized=false;
			Context context;
			View itemView;
			NetworkImageView image;
			TextView nameView;
			TextView moneyView;
			View layoutPre;
			
			public ProductViewHolder(Context context){
				this.context=context;
			}
			
			void bindItem(int position){
				// getCount() here is the grid's 8, which gives the same index that onItemClick
				// computes.
				int realPosition=pageIndex*getCount()+position;
				if(!initialized){
					initialized=true;
					itemView=LayoutInflater.from(context).inflate(R.layout.item_pre, null);
					layoutPre=itemView.findViewById(R.id.layout_pre);
					// Only the cell for the selected product starts highlighted, and only when its holder is
					// first created.
					if(realPosition==selectedIndex)
						layoutPre.setSelected(true);
					pageViews.add(layoutPre);
					image=(NetworkImageView)itemView.findViewById(R.id.iv_pre);
					nameView=(TextView)itemView.findViewById(R.id.tv_name);
					moneyView=(TextView)itemView.findViewById(R.id.tv_money);
					com.sytetec.music.api.ScreenAdapter.getInstance().setViewSize(image, 90);
				}
				// Cells beyond the array, or any cell when the array is null, are inflated but
				// left unfilled.
				if(productArray!=null && realPosition<productArray.length()){
					try {
						JSONObject product=productArray.getJSONObject(realPosition);
						// Clears the previous bitmap before the NetworkImageView loads the new
						// thumbnail URL.
						image.setImageBitmap(null);
						image.setImageUrl(product.getString("thumbnail"), ImageUtil.get(context).getImageLoader());
						nameView.setText(product.getString("name"));
						moneyView.setText(context.getString(R.string.pre_money,product.getInt("cost")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Does not reset selectedIndex. getItemPosition is not overridden, so the pager keeps pages it
	 * has already built; notifyDataSetChanged mainly updates the page count.
	 */
	public void setProducts(JSONArray array){
		productArray=array;
		notifyDataSetChanged();
	}
}
