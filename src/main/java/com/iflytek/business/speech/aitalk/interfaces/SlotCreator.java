/*
 * Android's Parcelable unmarshalling uses this creator to rebuild Slot objects from a Parcel and
 * to allocate typed Slot arrays.
 */
package com.iflytek.business.speech.aitalk.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

final class SlotCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new Slot(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Slot[size];
	}

}
