/*
 * Runs a picker screen for a film, book, music or pet interest, with the mode chosen by the action
 * of the intent that started it. On the first onResume the action sets the title, the input hint
 * and the adapter type. Film, book and music lookups go through the matching search singleton with
 * the shared callback. Picking a list row broadcasts that row's JSON, and saving a typed pet name
 * broadcasts it as {"name": ...}. Either way the broadcast uses the starting action with the JSON
 * string in the "data" extra, and the screen then finishes.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.sytetec.lib.douban.BookSearch;
import com.sytetec.lib.douban.MovieSearch;
import com.sytetec.lib.douban.MusicSearch;
import com.sytetec.music.R;
import com.sytetec.music.adapter.InterestAdapter;
import com.sytetec.music.adapter.InterestAdapter.InterestType;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback.OnResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Interest extends BaseActivity implements OnClickListener, OnItemClickListener{

	boolean initialized;
	JSONArray items;
	/**
	 * Only the film, book and music branches of onResume assign this, so pet mode and any unknown
	 * action keep the film type for the adapter.
	 */
	InterestType type = InterestType.INTEREST_FILM;
	String action;
	InterestAdapter adapter;
	ImageView searchIcon;
	EditText searchInput;
	View layoutList, layoutLoading;
	ListView listView;
	/**
	 * One callback instance is handed to whichever of the three searches runs.
	 */
	OnResponseCallback<JSONObject> callback = new InterestListCallback(this);

	/**
	 * Matches the same action strings as onResume; the pet action or any other action sends no
	 * request.
	 */
	void search(String name){
		if("com.sytetec.music.action.interestfilm".equals(action))
			MovieSearch.getInstance(this).searchMovies(name, callback);
		else if("com.sytetec.music.action.interestbook".equals(action))
			BookSearch.getInstance(this).searchBooks(name, callback);
		else if("com.sytetec.music.action.interestmusic".equals(action))
			MusicSearch.getInstance(this).searchMusic(name, callback);
	}

	/**
	 * Returns true for non-empty text; otherwise it shows a tip, puts focus back in the field and
	 * returns false.
	 */
	boolean validateInput(){
		if(!TextUtils.isEmpty(searchInput.getText().toString()))
			return true;
		CustomToast.createToast(this,
				R.string.search_empty_tips, Toast.LENGTH_SHORT).show();
		searchInput.requestFocus();
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			// pet mode: the typed name is sent back as is
			String name = searchInput.getText().toString();
			// Empty names and names over 15 characters only show a toast and keep the screen open;
			// a 16-character name is rejected, a 15-character one is sent.
			if(TextUtils.isEmpty(name))
				CustomToast.createToast(this,
						R.string.pet_empty_tips, Toast.LENGTH_SHORT).show();
			else if(name.length() > 15)
				CustomToast.createToast(this,
						R.string.pet_too_long_tips, Toast.LENGTH_SHORT).show();
			else{
				try {
					JSONObject data = new JSONObject();
					data.put("name", name);
					Intent intent = new Intent();
					// The receiver tells film, book, music and pet results apart by this action,
					// since the payload is always under the same "data" key.
					intent.setAction(action);
					intent.putExtra("data", data.toString());
					sendBroadcast(intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest_search);
		layoutList = findViewById(R.id.layout_list);
		layoutLoading = findViewById(R.id.layout_loading);
		listView = (ListView) findViewById(R.id.listview);
		searchInput = (EditText) findViewById(R.id.ed_input);
		searchIcon = (ImageView) findViewById(R.id.iv_search);
		// The pet branch in onResume later swaps this for IME_ACTION_DONE; onResume runs after
		// onCreate, so the swap takes effect.
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setOnEditorActionListener(new InterestSearchListener(this));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Guards against a null result array and positions past its end; the list has no header,
		// so the position indexes items directly.
		if(items != null && position < items.length()){
			try {
				JSONObject data = items.getJSONObject(position);
				Intent intent = new Intent();
				intent.setAction(action);
				intent.putExtra("data", data.toString());
				sendBroadcast(intent);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The setup below reads the intent and builds the adapter once, so it isn't repeated each
		// time the screen resumes.
		if(!initialized){
			initialized = true;
			setBackEnabled(true);
			action = getIntent().getAction();
			if("com.sytetec.music.action.interestfilm".equals(action)){
				setTitleText(getString(R.string.title_interest_film));
				searchInput.setHint(R.string.film_des);
				type = InterestType.INTEREST_FILM;
			}
			else if("com.sytetec.music.action.interestbook".equals(action)){
				setTitleText(getString(R.string.title_interest_book));
				searchInput.setHint(R.string.book_des);
				type = InterestType.INTEREST_BOOK;
			}
			else if("com.sytetec.music.action.interestmusic".equals(action)){
				setTitleText(getString(R.string.title_interest_music));
				searchInput.setHint(R.string.music_des);
				type = InterestType.INTEREST_MUSIC;
			}
			else if("com.sytetec.music.action.interestpet".equals(action)){
				setTitleText(getString(R.string.title_interest_pet));
				searchInput.setHint(R.string.pet_des);
				searchIcon.setVisibility(View.GONE);
				layoutList.setVisibility(View.GONE);
				searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
				setRightButton(getString(R.string.btn_save), this);
			}
			// Built only after the branch above has settled the type, which the adapter receives
			// at construction.
			adapter = new InterestAdapter(this, type);
			listView.setAdapter(adapter);
		}
	}

}
