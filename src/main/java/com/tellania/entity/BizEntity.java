/*
 * UserEntity subtype adding an organization type and an official site url, both set only through
 * setters; UserInfoResponse2 creates it for user type 3.
 */
package com.tellania.entity;

/**组织详细信息
 * 
 *
 */
public class BizEntity extends UserEntity {

	private static final long serialVersionUID = 2342441050718937214L;

	/**
	 * 组织类型
	 */
	private CommonTypeEntity bizType;

	/**
	 * 官网Url
	 */
	private String officialUrl;

	public String getOfficialUrl() {
		return officialUrl;
	}

	public void setOfficialUrl(String officialUrl) {
		this.officialUrl = officialUrl;
	}

	public CommonTypeEntity getBizType() {
		return bizType;
	}

	public void setBizType(CommonTypeEntity bizType) {
		this.bizType = bizType;
	}
}
