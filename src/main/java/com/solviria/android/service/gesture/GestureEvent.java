package com.solviria.android.service.gesture;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event of the gesture service: a gesture (id, length) or, in heart mode, a state in
 * gestureReserved and the heart rate.
 */
public class GestureEvent implements Parcelable {
	public int gestureId;
	public int gestureLength;
	public int gestureReserved;
	public int heartRate;

	public static final Parcelable.Creator<GestureEvent> CREATOR = new Parcelable.Creator<GestureEvent>() {
		@Override
		public GestureEvent createFromParcel(Parcel source) {
			GestureEvent event = new GestureEvent();
			event.gestureId = source.readInt();
			event.gestureLength = source.readInt();
			event.gestureReserved = source.readInt();
			event.heartRate = source.readInt();
			return event;
		}

		@Override
		public GestureEvent[] newArray(int size) {
			return new GestureEvent[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(gestureId);
		dest.writeInt(gestureLength);
		dest.writeInt(gestureReserved);
		dest.writeInt(heartRate);
	}
}
