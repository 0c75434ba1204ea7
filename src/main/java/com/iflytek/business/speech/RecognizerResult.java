/*
 * Holds one recognition candidate, its text and an integer confidence, and makes it Parcelable so
 * that lists of results can cross the IRecognitionListener Binder interface.
 */
package com.iflytek.business.speech;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 语音识别结果：识别文本及其置信度
 */
public class RecognizerResult implements Parcelable {
	public String text;
	public int confidence;

	public static final Parcelable.Creator<RecognizerResult> CREATOR = new Parcelable.Creator<RecognizerResult>() {
		@Override
		public RecognizerResult createFromParcel(Parcel source) {
			// Reads text and then confidence, the order writeToParcel writes them. Changing one
			// side without the other shifts every later field in the Parcel.
			return new RecognizerResult(source.readString(), source.readInt());
		}

		@Override
		public RecognizerResult[] newArray(int size) {
			return new RecognizerResult[size];
		}
	};

	public RecognizerResult(String text, int confidence) {
		this.text = text;
		this.confidence = confidence;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
		dest.writeInt(confidence);
	}
}
