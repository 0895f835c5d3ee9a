/*
 * Lets Android's Parcelable machinery rebuild TopicDraft objects from a Parcel and allocate
 * TopicDraft arrays.
 */
package com.sytetec.music.model;

import android.os.Parcel;
import android.os.Parcelable;

class TopicDraftCreator implements Parcelable.Creator<TopicDraft> {

	@Override
	public TopicDraft createFromParcel(Parcel in) {
		return new TopicDraft(in);
	}

	@Override
	public TopicDraft[] newArray(int size) {
		return new TopicDraft[size];
	}
}
