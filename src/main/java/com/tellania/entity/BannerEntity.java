/*
 * Serializable banner item holding an image url, a title and a jump target given by id, url and
 * type. fromJson reads every field with optString or optInt, so missing keys become empty strings
 * or 0 rather than errors. The type field is not filled there and is set only through setType.
 */
package com.tellania.entity;

import java.io.Serializable;

import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.StringUtil;

import org.json.JSONObject;

/**广告栏实体
 * 
 *
 */
public class BannerEntity implements Serializable {

	private static final long serialVersionUID = 9098555174101654183L;

	/**
	 * 广告栏Id
	 */
	private String bid;
	
	/**
	 * 广告栏提示标题
	 */
	private String title;
	
	/**
	 * 广告栏图片Url
	 */
	private String url;
	
	/**
	 * 广告栏Id类型
	 */
	private int type;
	
	/**
	 * 广告栏直接ID
	 */
	private String directId;
	
	/**
	 * 广告栏URL
	 */
	private String directUrl;
	
	/**
	 * 广告栏直接类型
	 */
	private int directType;
	
	public int getDirectType() {
		return directType;
	}

	public void setDirectType(int directType) {
		this.directType = directType;
	}

	public String getDirectUrl() {
		return directUrl;
	}

	public void setDirectUrl(String directUrl) {
		this.directUrl = directUrl;
	}

	public String getDirectId() {
		return directId;
	}

	public void setDirectId(String directId) {
		this.directId = directId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 非空时返回带url_tag参数的跳转地址
	 */
	public String getTaggedDirectUrl() {
		if (StringUtil.isNotEmpty(directUrl)) {
			return String.format("%s?url_tag=0", directUrl);
		} else {
			return directUrl;
		}
	}
	
	/**
	 * Always returns a new entity, never null, even if a lookup fails.
	 */
	public static BannerEntity fromJson(JSONObject json) {
		BannerEntity entity = new BannerEntity();
		try {
			entity.setBid(json.optString("id"));
			entity.setUrl(json.optString("imgurl"));
			entity.setDirectId(json.optString("direct_id"));
			entity.setTitle(json.optString("title"));
			entity.setDirectUrl(json.optString("direct_url"));
			entity.setDirectType(json.optInt("direct_type"));
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}
		return entity;
	}
}
