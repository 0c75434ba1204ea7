/*
 * Sensor mounting settings passed across Binder. writeToParcel writes transpose, invertX and
 * invertY as three ints, and CREATOR reads them back in the same order, which both sides must
 * keep.
 */
package com.solviria.android.service.gesture;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the sensor lies in the phone: x and y swapped, x or y inverted (1 = yes).
 */
public class Configuration implements Parcelable {
	public int transpose;
	public int invertX;
	public int invertY;

	public static final Parcelable.Creator<Configuration> CREATOR = new Parcelable.Creator<Configuration>() {
		@Override
		public Configuration createFromParcel(Parcel source) {
			Configuration cfg = new Configuration();
			cfg.transpose = source.readInt();
			cfg.invertX = source.readInt();
			cfg.invertY = source.readInt();
			return cfg;
		}

		@Override
		public Configuration[] newArray(int size) {
			return new Configuration[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(transpose);
		dest.writeInt(invertX);
		dest.writeInt(invertY);
	}
}
