/*
 * Relays UploadManager2 events to one DraftListAdapter row. Each callback that acts first checks
 * that the row is still bound to the event's draft, because holders are recycled. Progress copies
 * the draft's updated topic into the row and sets the bar; for example, offset 512 of total 2048
 * shows 25. A finished upload stops that draft's preview, removes the draft from the adapter list,
 * refreshes the list and notifies the removal listener. A failed upload returns the row to its
 * publish state.
 */
package com.sytetec.music.adapter;

import com.sytetec.music.api.UploadManager2;
import com.sytetec.music.model.TopicDraft;

class UploadProgressListener implements UploadManager2.UploadListener {

	final DraftListAdapter.DraftViewHolder holder;


	UploadProgressListener(DraftListAdapter.DraftViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onDraftStart(TopicDraft draft) {
		holder.draft.equals(draft);
	}

	@Override
	public void onProgress(TopicDraft draft, long offset, long total) {
		if (holder.draft.equals(draft)) {
			// The copied topic is what showUploading reads the saved offset from when the row is
			// bound again.
			holder.draft.setTopic(draft.getTopic());
			if (total > 0) {
				holder.progressBar
						.setProgress((int) (offset * 100 / total));
			}
		}
	}

	@Override
	public void onDraftCanceled(TopicDraft draft) {
		holder.draft.equals(draft);
	}

	@Override
	public void onDraftDone(TopicDraft draft) {
		if (holder.draft.equals(draft)) {
			// Stops the preview only when this draft is the one playing, before the draft leaves
			// the list.
			if (holder.adapter.player != null
					&& holder.adapter.player.isPlaying()
					&& holder.draft.getId() == holder.adapter.playingId) {
				holder.adapter.stopPlayback();
			}
			holder.adapter.drafts.remove(draft);
			holder.adapter.notifyDataSetChanged();
			if (holder.adapter.listener != null) {
				holder.adapter.listener.onDraftRemoved();
			}
		}
	}

	@Override
	public void onDraftFailed(TopicDraft draft) {
		if (holder.draft.equals(draft)) {
			holder.showPublish();
		}
	}

}
