/*
 * UserEntity subtype for a photographer that adds camera type, years of shooting and equipment to
 * the shared user fields. fromJson fills all of these with optString or optInt, so missing keys
 * give empty strings or 0.
 */
package com.tellania.entity;

import net.ralrodex.frameworks.util.LogUtil;

import org.json.JSONObject;

/**摄影师实体
 * 
 *
 */
public class CameraManEntity extends UserEntity {

	private static final long serialVersionUID = 6236506382142761214L;

	private int cameraType;

	/**
	 * 拍摄年限
	 */
	private int photoAge;

	/**
	 * 拍摄器材
	 */
	private String photoDevice;

	public int getCameraType() {
		return cameraType;
	}

	public void setCameraType(int cameraType) {
		this.cameraType = cameraType;
	}

	public int getPhotoAge() {
		// A stored 0 is reported as 1, and 0 is also what fromJson stores for a missing photo_age.
		// Other values pass through unchanged, so 5 stays 5.
		return photoAge == 0 ? 1 : photoAge;
	}

	public void setPhotoAge(int photoAge) {
		this.photoAge = photoAge;
	}

	public String getPhotoDevice() {
		return photoDevice;
	}

	public void setPhotoDevice(String photoDevice) {
		this.photoDevice = photoDevice;
	}

	public static CameraManEntity fromJson(JSONObject json) {
		CameraManEntity entity = new CameraManEntity();
		try {
			entity.setUid(json.optString("id"));
			entity.setAvatar(json.optString("url"));
			entity.setCertStatus(json.optInt("cert_status"));
			entity.setName(json.optString("nick"));
			entity.setGender(json.optInt("sex"));
			entity.setSummary(json.optString("sign"));
			entity.setPhotoDevice(json.optString("photo_device"));
			entity.setPhotoAge(json.optInt("photo_age"));
			// cameraType comes from photo_special and cityCode from region.
			entity.setCameraType(json.optInt("photo_special"));
			entity.setCityCode(json.optInt("region"));
			entity.setCityName(json.optString("cityName"));
			entity.setProvinceName(json.optString("provinceName"));
			entity.setIsCollect(json.optInt("isCollect"));
		} catch (Exception e) {
			LogUtil.log("User data parse error:%s", e.getMessage());
		}
		return entity;
	}

}
