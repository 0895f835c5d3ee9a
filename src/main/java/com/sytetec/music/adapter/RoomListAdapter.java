package com.sytetec.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.sytetec.music.R;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.utils.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists broadcast rooms from JSON objects, showing the name, listener count, broadcaster name,
 * notice and a cover image. getView reuses the RoomViewHolder from a recycled view's tag. bind
 * inflates item_roomlist on first use, fills the views and starts an asynchronous cover load whose
 * RoomCoverImageListener checks the view's tag before applying the bitmap.
 */
public class RoomListAdapter extends BaseAdapter {
	
	private List<JSONObject> rooms =new ArrayList<JSONObject>();
	private Context context;

	
	public RoomListAdapter(Context context, List<JSONObject> array) {
		super();
		this.context = context;
		this.rooms =array;
	}
	@Override
	public int getCount() {
		// Needs a non-null list; unlike the other list adapters here, it has no null check.
		return rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RoomViewHolder holder=null;
		if(convertView!=null && convertView.getTag()!=null){
			holder=(RoomViewHolder)convertView.getTag();
		}
		else{
			holder=new RoomViewHolder();
		}
		holder.bind(position);
		holder.rootView.setTag(holder);
		return holder.rootView;
	}

	class RoomViewHolder{
		boolean initialized=false;
		View rootView;
		RelativeLayout iconWrap;
		ImageView coverView;
		EmojiconTextView nameView,broadcasterView,noticeView,countView;
		int position;
		
		void bind(int position){
			if(!initialized){
				initialized=true;
				this.position=position;
				this.rootView=LayoutInflater.from(context).inflate(R.layout.item_roomlist, null);
				coverView=(ImageView)rootView.findViewById(R.id.iv_icon);
				countView=(EmojiconTextView)rootView.findViewById(R.id.tv_count);
				nameView=(EmojiconTextView)rootView.findViewById(R.id.tv_name);
				broadcasterView=(EmojiconTextView)rootView.findViewById(R.id.tv_broadcaster);
				noticeView=(EmojiconTextView)rootView.findViewById(R.id.tv_notice);
				iconWrap=(RelativeLayout)rootView.findViewById(R.id.layout_icon_wrap);
				ScreenAdapter.getInstance().setViewSize(iconWrap, 172);
				ScreenAdapter.getInstance().setViewSize(coverView, 172);
			}
			JSONObject room =rooms.get(position);
			// Every value is read and parsed before any view is changed, so a missing key or bad
			// broadcaster JSON leaves the whole row as it was.
			try {
				String name=room.getString("name");
				String listenerCount=room.getString("listener_count");
				String broadcaster=room.getString("broadcaster");
				String notice=room.getString("notice");
				// org.json getString returns a JSON null as the text "null", so that text is
				// blanked.
				if("null".equals(notice))
					notice="";
				// broadcaster is itself a JSON string, so it is parsed again to read the owner's
				// first_name.
				JSONObject owner=new JSONObject(broadcaster);
				String url=room.getString("cover");
				String ownerName=owner.getString("first_name");
				// The URL tag is set before the request so the listener can tell whether this row
				// still wants this image; the default cover shows until then.
				coverView.setTag(R.id.tag_image_loader, url);
				coverView.setImageResource(R.drawable.icon_room_cover_default);
				ImageUtil.get(context).getCornersImageMiniBitmap(url,5, new RoomCoverImageListener(this, url));
				countView.setText(listenerCount);
				nameView.setText(name);
				broadcasterView.setText(ownerName);
				noticeView.setText(notice);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
