/*
 * Lets Android's Parcelable machinery rebuild MMessage objects from a Parcel and allocate MMessage
 * arrays.
 */
package com.sytetec.music.model;

import android.os.Parcel;
import android.os.Parcelable;

class MMessageCreator implements Parcelable.Creator<MMessage> {

	@Override
	public MMessage createFromParcel(Parcel in) {
		return new MMessage(in);
	}

	@Override
	public MMessage[] newArray(int size) {
		return new MMessage[size];
	}
}
