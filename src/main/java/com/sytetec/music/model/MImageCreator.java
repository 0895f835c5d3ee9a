/*
 * Rebuilds an MImage from a Parcel through its Parcel constructor, and sizes arrays.
 */
package com.sytetec.music.model;

import android.os.Parcel;
import android.os.Parcelable;

class MImageCreator implements Parcelable.Creator<MImage> {

	@Override
	public MImage createFromParcel(Parcel in) {
		return new MImage(in);
	}

	@Override
	public MImage[] newArray(int size) {
		return new MImage[size];
	}
}
