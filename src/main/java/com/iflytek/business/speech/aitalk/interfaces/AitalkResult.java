/*
 * Carries one Aitalk recognition hit, made of a sentence ID, a confidence and a list of slots
 * added through AddSlot, and makes it Parcelable through AitalkResultCreator and the Parcel
 * constructor.
 */
package com.iflytek.business.speech.aitalk.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Aitalk 识别结果：一个句子及其各个槽
 */
public class AitalkResult implements Parcelable {
	public static final Parcelable.Creator CREATOR = new AitalkResultCreator();

	public int sentenceId;
	public int confidence;
	public List<Slot> slots;

	/**
	 * slotCount only sets the list's initial capacity; the list starts empty and grows with each
	 * AddSlot call.
	 */
	public AitalkResult(int sentenceId, int confidence, int slotCount) {
		this.sentenceId = sentenceId;
		this.confidence = confidence;
		this.slots = new ArrayList<Slot>(slotCount);
	}

	public AitalkResult(Parcel source) {
		sentenceId = source.readInt();
		confidence = source.readInt();
		// Reads in the order writeToParcel writes, and rebuilds each slot with Slot.CREATOR.
		slots = source.createTypedArrayList(Slot.CREATOR);
	}

	public void AddSlot(String name, int count, int[] ids, String[] texts) {
		slots.add(new Slot(name, count, ids, texts));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sentenceId);
		dest.writeInt(confidence);
		dest.writeTypedList(slots);
	}
}
