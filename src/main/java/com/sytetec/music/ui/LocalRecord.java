/*
 * Shows the topic drafts stored in InstantDatabase and lets the user delete them with a long press
 * and a confirm dialog. Drafts that UploadManager2 still has queued are skipped. The list that is
 * read once in onCreate goes to DraftListAdapter. The adapter reports deletions through
 * onDraftRemoved, which switches between the list and the empty view.
 */
package com.sytetec.music.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.sytetec.music.R;
import com.sytetec.music.adapter.DraftListAdapter;
import com.sytetec.music.api.UploadManager2;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.model.TopicDraft;

import java.util.List;

public class LocalRecord extends BaseActivity implements OnItemLongClickListener, DraftListAdapter.OnDraftRemovedListener{

	boolean initialized;
	List<TopicDraft> drafts;
	DraftListAdapter adapter;
	ListView listView;
	View emptyView;
	
	@Override
	public void onDraftRemoved() {
		// Reads the size of the list given to the adapter, so the adapter's removals must happen
		// in that same list for the swap to follow them.
		if(drafts.size() > 0){
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		else{
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	void confirmRemove(TopicDraft draft){
		showConfirmDialog(R.string.dialog_title_default, R.string.remove_topic_confirm, R.string.dialog_btn_detele, R.string.dialog_btn_cancel, new TopicDraftDeleteListener(this, draft), new DraftDeleteCancelListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_record);
		listView = (ListView)findViewById(R.id.listview);
		emptyView = findViewById(R.id.layout_empty);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		drafts = InstantDatabase.getInstance().getTopicDrafts();
		adapter = new DraftListAdapter(this, drafts);
		adapter.setListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);
		// Called once here to set the initial list/empty state before any removal happens.
		onDraftRemoved();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any playback the adapter started, once the screen goes away.
		adapter.stopPlayback();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Compares the position against the list size before reading the draft.
		if(position < drafts.size()){
			TopicDraft draft = drafts.get(position);
			// drafts still waiting for upload can't be removed
			if(UploadManager2.getInstance().isQueued(draft)){
				return false;
			}
			confirmRemove(draft);
		}
		// False is returned in every case, so the long press is always reported as not handled,
		// even after the dialog opens.
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!initialized){
			initialized = true;
			setTitleText(getString(R.string.title_local_record));
			setBackEnabled(true);
		}
	}

}
