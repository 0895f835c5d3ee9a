/*
 * Rebuilds an MContact from a Parcel through its Parcel constructor, and sizes arrays for
 * unmarshalling.
 */
package com.sytetec.music.model;

import android.os.Parcel;
import android.os.Parcelable;

class MContactCreator implements Parcelable.Creator<MContact> {

	@Override
	public MContact createFromParcel(Parcel in) {
		return new MContact(in);
	}

	@Override
	public MContact[] newArray(int size) {
		return new MContact[size];
	}
}
