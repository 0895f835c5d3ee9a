package com.sytetec.music.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.model.TopicDraft;

class TopicDraftDeleteListener implements DialogInterface.OnClickListener {

	final LocalRecord record;

	private final TopicDraft draft;

	TopicDraftDeleteListener(LocalRecord record, TopicDraft draft) {
		this.record = record;
		this.draft = draft;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Delete from the database first, then from the list (the adapter shares it) and stop its
		// playback. The broadcast then tells other screens the draft count changed.
		InstantDatabase.getInstance().deleteTopicDraft(draft.getId() + "");
		record.drafts.remove(draft);
		record.adapter.stopIfPlaying(draft);
		record.adapter.notifyDataSetChanged();
		record.sendBroadcast(new Intent("com.sytetec.music.action.changetopicdraftcount"));
		record.onDraftRemoved();
	}

}
