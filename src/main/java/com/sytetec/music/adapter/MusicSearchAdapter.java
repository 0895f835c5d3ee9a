/*
 * Shows song search results from a list of JSON objects, with one row per song holding the
 * URL-decoded song name and artist name. getView reuses the SongViewHolder stored in a recycled
 * view's tag. bind inflates item_music on first use and then fills the two TextViews for the given
 * position.
 */
package com.sytetec.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytetec.music.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicSearchAdapter extends BaseAdapter {
	
	Context context;
	List<JSONObject> songs;
	public MusicSearchAdapter(Context context,List<JSONObject> songs){
		super();
		this.context=context;
		this.songs=songs;
	}
	@Override
	public int getCount() {
		return songs==null?0:songs.size();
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
		SongViewHolder holder=null;
		if(convertView!=null && convertView.getTag()!=null){
			holder=(SongViewHolder)convertView.getTag();
		}
		else{
			holder=new SongViewHolder();
		}
		holder.bind(position);
		holder.itemView.setTag(holder);
		return holder.itemView;
	}

	class SongViewHolder{
		boolean initialized=false;
		int position;
		View itemView;
		TextView nameView;
		TextView singerView;
		/**
		 * Name and singer start empty, so a missing key or failed decode shows blanks rather than
		 * the recycled row's old text. A failure on artist_name still keeps the decoded name.
		 */
		void bind(int position){
			String name="";
			String singer="";
			if(!initialized){
				initialized=true;
				itemView=LayoutInflater.from(context).inflate(R.layout.item_music, null);
				nameView=(TextView)itemView.findViewById(R.id.tv_name);
				singerView=(TextView)itemView.findViewById(R.id.tv_singer);
			}
			this.position=position;
			JSONObject song=songs.get(position);
			try {
				// URLDecoder turns '+' into a space and %XX sequences into UTF-8 characters; for
				// example, "Hello%20World" becomes "Hello World".
				name=URLDecoder.decode(song.getString("song_name"),"UTF-8");
				String artist=song.getString("artist_name");
				artist=URLDecoder.decode(artist,"UTF-8");
				singer=artist;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			nameView.setText(name);
			singerView.setText(singer);
		}
	}
}
