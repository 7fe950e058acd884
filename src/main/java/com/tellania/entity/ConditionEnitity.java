/*
 * Serializable condition holding a numeric range as hight and low with a unit string, a
 * CommonTypeEntity, and sex and content type codes. It is built either with the six-argument
 * constructor or empty and then filled by setters; values are stored as given.
 */
package com.tellania.entity;

import java.io.Serializable;

public class ConditionEnitity implements Serializable{
	
	private static final long serialVersionUID = -6838899426874693300L;

	private int hight;
	
	private int low;
	
	private String unit;
	
	private CommonTypeEntity typeEntity;
	
	private int sex;
	
	private int contentType;
	
	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public CommonTypeEntity getTypeEntity() {
		return typeEntity;
	}

	public void setTypeEntity(CommonTypeEntity typeEntity) {
		this.typeEntity = typeEntity;
	}

	/**
	 * Parameters run hight, low, unit, type entity, sex, then content type; the type entity is
	 * stored by reference, not copied.
	 */
	public ConditionEnitity(int hight, int low, String unit,CommonTypeEntity entity ,int sex,int contentType) {
		super();
		this.hight = hight;
		this.low = low;
		this.unit = unit;
		this.typeEntity = entity;
		this.sex=sex;
		this.contentType=contentType;
	}
	
	
	public ConditionEnitity(){
		super();
	}

	public int getHight() {
		return hight;
	}

	public void setHight(int hight) {
		this.hight = hight;
	}

	public int getLow() {
		return low;
	}

	public void setLow(int low) {
		this.low = low;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	
}
