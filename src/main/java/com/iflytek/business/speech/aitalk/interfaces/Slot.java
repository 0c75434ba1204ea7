/*
 * Holds one slot of an Aitalk result: a name, a count, and parallel arrays of candidate IDs and
 * texts. It is Parcelable through SlotCreator and the Parcel constructor.
 */
package com.iflytek.business.speech.aitalk.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 识别结果中的一个槽：候选词条的 ID 与文本
 */
public class Slot implements Parcelable {
	public static final Parcelable.Creator CREATOR = new SlotCreator();

	public String name;
	public int count;
	public int[] ids;
	public String[] texts;

	public Slot(String name, int count, int[] ids, String[] texts) {
		this.name = name;
		this.count = count;
		this.ids = ids;
		this.texts = texts;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so the two methods must
	 * change together.
	 */
	public Slot(Parcel source) {
		name = source.readString();
		count = source.readInt();
		ids = source.createIntArray();
		texts = source.createStringArray();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(count);
		dest.writeIntArray(ids);
		dest.writeStringArray(texts);
	}
}
