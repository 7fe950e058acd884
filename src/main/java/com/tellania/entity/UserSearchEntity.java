/*
 * Collects search criteria for finding users, mostly models: sex, label, type, region, a name, and
 * paired minimum and maximum bounds for weight, height, age, waist, hipline and bust. It is
 * Serializable, so a filled-in set of criteria can travel as one object, and it is a pure data
 * holder with no logic of its own.
 */
package com.tellania.entity;

import java.io.Serializable;

/**
 * 用户搜索实体
 */
public class UserSearchEntity implements Serializable {
	/**
	 * Changing this value stops previously serialized search criteria from deserializing.
	 */
	private static final long serialVersionUID = 430577463993591956L;
	/**
	 * 性别
	 */
	private int sex;
	/**
	 * 模特标签
	 */
	private int modelLabel;
	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 模特类型
	 */
	private int modelType;
	/**
	 * 模特地区
	 */
	private int regionCode;
	/**
	 * 模特体重(最小)
	 */
	private int minWeight;
	/**
	 * 模特体重(最大)
	 */
	private int maxWeight;
	/**
	 * 模特身高(最小)
	 */
	private int minHeight;
	/**
	 * 模特身高(最大)
	 */
	private int maxHeight;
	/**
	 * 模特年龄(最小)
	 */
	private int minAge;
	/**
	 * 模特年龄(最大)
	 */
	private int maxAge;
	/**
	 * 模特腰围(最小)
	 */
	private int minWaist;
	/**
	 * 模特腰围(最大)
	 */
	private int maxWaist;
	/**
	 * 模特臀围(最小)
	 */
	private int minHipline;
	/**
	 * 模特臀围(最大)
	 */
	private int maxHipline;
	/**
	 * 模特胸围(最小)
	 */
	private int minBust;
	/**
	 * 模特胸围(最大)
	 */
	private int maxBust;

	/**
	 * Each bound starts at 0 and nothing here checks that a minimum is at most its maximum, so a
	 * range such as minWeight 60 with maxWeight 50 is stored exactly as given.
	 */
	public int getMinWeight() {
		return minWeight;
	}

	public void setMinWeight(int minWeight) {
		this.minWeight = minWeight;
	}

	public int getMaxWeight() {
		return maxWeight;
	}

	public void setMaxWeight(int maxWeight) {
		this.maxWeight = maxWeight;
	}

	public int getMaxBust() {
		return maxBust;
	}

	public void setMaxBust(int maxBust) {
		this.maxBust = maxBust;
	}

	public int getMinBust() {
		return minBust;
	}

	public void setMinBust(int minBust) {
		this.minBust = minBust;
	}

	public int getMaxHipline() {
		return maxHipline;
	}

	public void setMaxHipline(int maxHipline) {
		this.maxHipline = maxHipline;
	}

	public int getMinHipline() {
		return minHipline;
	}

	public void setMinHipline(int minHipline) {
		this.minHipline = minHipline;
	}

	public int getMaxWaist() {
		return maxWaist;
	}

	public void setMaxWaist(int maxWaist) {
		this.maxWaist = maxWaist;
	}

	public int getMinWaist() {
		return minWaist;
	}

	public void setMinWaist(int minWaist) {
		this.minWaist = minWaist;
	}

	public int getMinAge() {
		return minAge;
	}

	public void setMinAge(int minAge) {
		this.minAge = minAge;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	public int getMinHeight() {
		return minHeight;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	/**
	 * sex, modelType, modelLabel and regionCode are plain ints, so their 0 default cannot be told
	 * apart from an explicit 0.
	 */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getModelType() {
		return modelType;
	}

	public void setModelType(int modelType) {
		this.modelType = modelType;
	}

	public int getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(int regionCode) {
		this.regionCode = regionCode;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public int getModelLabel() {
		return modelLabel;
	}

	public void setModelLabel(int modelLabel) {
		this.modelLabel = modelLabel;
	}

	/**
	 * name is the only string field and stays null until set, unlike the int fields, which default
	 * to 0.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
