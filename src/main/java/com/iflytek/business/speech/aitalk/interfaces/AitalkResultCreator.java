/*
 * Android's Parcelable unmarshalling uses this creator to rebuild AitalkResult objects from a
 * Parcel and to allocate typed AitalkResult arrays.
 */
package com.iflytek.business.speech.aitalk.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

final class AitalkResultCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new AitalkResult(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AitalkResult[size];
	}

}
