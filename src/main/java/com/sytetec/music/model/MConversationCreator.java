/*
 * Rebuilds an MConversation from a Parcel through its Parcel constructor, and sizes arrays for
 * Parcelable unmarshalling.
 */
package com.sytetec.music.model;

import android.os.Parcel;
import android.os.Parcelable;

class MConversationCreator implements Parcelable.Creator<MConversation> {

	@Override
	public MConversation createFromParcel(Parcel in) {
		return new MConversation(in);
	}

	@Override
	public MConversation[] newArray(int size) {
		return new MConversation[size];
	}
}
