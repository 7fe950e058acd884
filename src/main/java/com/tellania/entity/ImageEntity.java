/*
 * Photo record with an id, a url and a display index that travels in an Android Parcel or through
 * Java serialization and is built from JSON by fromJson. fromJson never sets index, so parsed
 * images keep index 0 until setIndex is called.
 */
package com.tellania.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.StringUtil;

import org.json.JSONObject;

/**图片实体
 * 
 *
 */
public class ImageEntity implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	public static final Creator<ImageEntity> CREATOR = new ImageEntityCreator();

	/**
	 * 照片id
	 */
	private String id;
	
	/**
	 * 照片链接
	 */
	private String url;
	
	/**
	 * 照片顺序
	 */
	private int index;
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ImageEntity() {
		super();
	}

	public static ImageEntity fromJson(JSONObject json) {
		ImageEntity entity = new ImageEntity();
		try {
			// The id comes from photo when it is non-empty, otherwise from id: {photo:p1, id:7}
			// gives p1, and {id:7} gives 7.
			if (!StringUtil.isNotEmpty(json.optString("photo"))) {
				entity.setId(json.optString("id"));
			} else {
				entity.setId(json.optString("photo"));
			}
			// url is required; if it is missing, the exception is logged and the entity keeps its
			// id with a null url.
			entity.setUrl(json.getString("url"));
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}
		return entity;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(url);
		dest.writeInt(index);
	}

	ImageEntity(Parcel in) {
		id = in.readString();
		url = in.readString();
		index = in.readInt();
	}

	
}
