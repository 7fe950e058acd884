/*
 * Holds a user's profile, location, certification and session fields as Serializable state, and
 * derives lowercase digest key names from an account identifier. Subclasses such as ModelEntity
 * add their own fields on top. encodeKey chooses between two ways to build an MMNET_-prefixed name
 * and then digests that name once more, with buildMmnetKey supplying the variant that digests the
 * identifier before prefixing it.
 */
package com.tellania.entity;

import java.io.Serializable;
import java.util.ArrayList;

import net.ralrodex.frameworks.util.DigestUtil;

/**
 * 用户信息
 */
public class UserEntity implements Serializable {
	/**
	 * Changing this value makes previously serialized users fail to deserialize.
	 */
	private static final long serialVersionUID = 9087789829330156171L;

	/**
	 * 用户主键
	 */
	private String uid;
	/**
	 * 用户名称
	 */
	private String name;
	/**
	 * 用户头像
	 */
	private String avatar;
	/**
	 * 用户封面
	 */
	private String cover;
	/**
	 * token
	 */
	private String token;
	/**
	 * 用户简介
	 */
	private String summary;
	/**
	 * 用户性别
	 */
	private int gender;
	/**
	 * 城市名称
	 */
	private String cityName;
	/**
	 * 省份名称
	 */
	private String provinceName;
	/**
	 * 城市代码
	 */
	private int cityCode;
	/**
	 * 注册类型
	 */
	private int registerType;
	/**
	 * 是否收藏
	 */
	private int isCollect;
	/**
	 * 认证状态
	 */
	private int certStatus;
	/**
	 * 认证图片
	 */
	private String certImg;
	/**
	 * 用户类型
	 */
	private int userType;
	/**
	 * 聊天名称
	 */
	private String chatName;
	/**
	 * 用户图片集合
	 */
	private ArrayList<ImageEntity> imageList;

	/**
	 * isCheck starts false and changes only through setCheck.
	 */
	private boolean isCheck;

	/**
	 * 用户登陆帐号
	 */
	private String account;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public int getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getCityCode() {
		return cityCode;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getRegisterType() {
		return registerType;
	}

	public void setRegisterType(int registerType) {
		this.registerType = registerType;
	}

	public int getCertStatus() {
		return certStatus;
	}

	public void setCertStatus(int certStatus) {
		this.certStatus = certStatus;
	}

	public String getCertImg() {
		return certImg;
	}

	public void setCertImg(String certImg) {
		this.certImg = certImg;
	}

	public ArrayList<ImageEntity> getImageList() {
		return imageList;
	}

	public void setImageList(ArrayList<ImageEntity> imageList) {
		this.imageList = imageList;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getChatName() {
		return chatName;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}

	/**
	 * 由唯一身份标识创建一串键名
	 * 
	 * @param keyType
	 *            键名类型（为 1 时先对标识做摘要）
	 * 
	 * @param keyValue
	 *            唯一身份标识（账号）
	 *
	 * @return 返回键名摘要的小写形式
	 */
	public String encodeKey(int keyType, String keyValue) {
		String keyName;
		// Type 1 digests the identifier before prefixing; any other type, including 0 and
		// negatives, prefixes it raw. With keyValue a, type 1 gives digest(MMNET_ + lowercase
		// digest(a)) and type 2 gives digest(MMNET_a), each lowercased.
		if (keyType == 1) {
			keyName = buildMmnetKey(keyValue);
		} else {
			keyName = String.format("MMNET_%s", keyValue);
		}

		// The outer digest is lowercased regardless of the case DigestUtil returns. For types
		// other than 1, a null keyValue formats as MMNET_null and is digested like any other
		// string.
		return DigestUtil.digest(keyName).toLowerCase();
	}

	public String buildMmnetKey(String keyValue) {
		// Public, so callers can get the prefixed name before the outer digest; the inner digest
		// is lowercased before formatting so the key text does not depend on the case DigestUtil
		// returns.
		String keyValueMd5 = DigestUtil.digest(keyValue).toLowerCase();
		String keyName = String.format("MMNET_%s", keyValueMd5);

		return keyName;
	}
}
