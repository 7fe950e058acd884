/*
 * Rebuilds ImageEntity objects from a Parcel for Android's Parcelable mechanism, with the
 * raw-typed interface methods forwarding to typed helpers.
 */
package com.tellania.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ImageEntity 的 Parcelable 构造器
 */
class ImageEntityCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return readImageEntity(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newImageEntityArray(size);
	}

	public ImageEntity readImageEntity(Parcel src) {
		ImageEntity entity = new ImageEntity(src);
		return entity;
	}

	public ImageEntity[] newImageEntityArray(int size) {
		// The array's slots all start as null.
		return new ImageEntity[size];
	}

}
