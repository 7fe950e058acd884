/*
 * Pairs a type code and a name with a selected flag, and supports Android Parcel, Java
 * serialization and building from JSON. Only type and name are written to a Parcel, so selected is
 * false after unparceling.
 */
package com.tellania.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import net.ralrodex.frameworks.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用类型实体
 * 
 * 
 */
public class CommonTypeEntity implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	public static final Creator<CommonTypeEntity> CREATOR = new CommonTypeEntityCreator();

	private boolean selected;

	/**
	 * 类型代码
	 */
	private int type;

	/**
	 * 名字
	 */
	private String name;
	
	public boolean isSelected() {
		return selected;
	}

	public CommonTypeEntity(int type, String name) {
		super();
		this.type = type;
		this.name = name;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public CommonTypeEntity(){
		super();
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * name is read before type with throwing getters: a missing name leaves both unset, and a
	 * missing type leaves name set and type at 0.
	 */
	public static CommonTypeEntity fromJson(JSONObject json) {
		CommonTypeEntity entity = new CommonTypeEntity();
		try {
			entity.setName(json.getString("name"));
			entity.setType(json.getInt("type"));
			entity.setSelected(false);
		} catch (JSONException e) {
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
		dest.writeInt(type);
		dest.writeString(name);
	}
	
	/**
	 * Reads type then name, the same order in which writeToParcel writes them; changing either
	 * method alone misreads the parcel.
	 */
	CommonTypeEntity(Parcel in){
		type = in.readInt();
		name = in.readString();
	}
}
