/*
 * Rebuilds CommonTypeEntity objects from a Parcel for Android's Parcelable mechanism; the
 * raw-typed interface methods forward to typed helpers that do the work.
 */
package com.tellania.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CommonTypeEntity 的 Parcelable 构造器
 */
class CommonTypeEntityCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return readCommonType(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newCommonTypeArray(size);
	}

	public CommonTypeEntity readCommonType(Parcel src) {
		CommonTypeEntity commonType = new CommonTypeEntity(src);
		return commonType;
	}

	public CommonTypeEntity[] newCommonTypeArray(int size) {
		// Every slot starts as null; only the length is set here.
		return new CommonTypeEntity[size];
	}

}
