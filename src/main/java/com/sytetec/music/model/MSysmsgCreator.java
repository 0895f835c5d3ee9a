/*
 * Lets Android's Parcelable machinery rebuild MSysmsg objects from a Parcel and allocate MSysmsg
 * arrays.
 */
package com.sytetec.music.model;

import android.os.Parcel;
import android.os.Parcelable;

class MSysmsgCreator implements Parcelable.Creator<MSysmsg> {

	@Override
	public MSysmsg createFromParcel(Parcel in) {
		return new MSysmsg(in);
	}

	@Override
	public MSysmsg[] newArray(int size) {
		return new MSysmsg[size];
	}
}
