/*
 * Extends the shared user fields with a model's body measurements, type, label, praise and
 * model-card data, and builds instances from a server JSON object. parseModel fills inherited and
 * own fields through setters and maps JSON keys that differ from the field names, such as id to
 * uid, nick to name, sign to summary, chest to bust, hip to hipline and region to cityCode.
 */
package com.tellania.entity;

import net.ralrodex.frameworks.util.LogUtil;

import org.json.JSONObject;

/**
 * 模特信息
 */
public class ModelEntity extends UserEntity {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = -7664838934967834499L;
	/**
	 * 是否点赞
	 */
	private int praiseStatus;
	// 身高
	private int height;
	// 胸围
	private int bust;
	// 腰围
	private int waist;
	// 臀围
	private int hipline;
	// 体重
	private int weight;
	// 模特类型
	private int type;
	// 模特标签
	private int label;
	/**
	 * 模特名片审核状态
	 */
	private int modelCardStatus;
	// 模特名片路径
	private String modelCardUrl;

	public int getPraiseStatus() {
		return praiseStatus;
	}

	public void setPraiseStatus(int praiseStatus) {
		this.praiseStatus = praiseStatus;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getBust() {
		return bust;
	}

	public void setBust(int bust) {
		this.bust = bust;
	}

	public int getWaist() {
		return waist;
	}

	public void setWaist(int waist) {
		this.waist = waist;
	}

	public int getHipline() {
		return hipline;
	}

	public void setHipline(int hipline) {
		this.hipline = hipline;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getLabel() {
		return label;
	}

	public void setLabel(int label) {
		this.label = label;
	}

	public int getModelCardStatus() {
		return modelCardStatus;
	}

	public void setModelCardStatus(int modelCardStatus) {
		this.modelCardStatus = modelCardStatus;
	}

	public String getModelCardUrl() {
		return modelCardUrl;
	}

	public void setModelCardUrl(String modelCardUrl) {
		this.modelCardUrl = modelCardUrl;
	}

	/**
	 * Each opt call yields 0 or an empty string for a missing key, so sparse JSON still gives a
	 * model with defaults; for example, JSON without chest leaves bust at 0. A null json throws
	 * inside the try, so an empty model comes back instead of an exception.
	 */
	public static ModelEntity parseModel(JSONObject json) {
		ModelEntity model = new ModelEntity();

		try {
			model.setUid(json.optString("id"));
			model.setAvatar(json.optString("url"));
			model.setCertStatus(json.optInt("cert_status"));
			model.setName(json.optString("nick"));
			model.setGender(json.optInt("sex"));
			model.setSummary(json.optString("sign"));
			model.setWaist(json.optInt("waist"));
			model.setHipline(json.optInt("hip"));
			model.setBust(json.optInt("chest"));
			model.setHeight(json.optInt("height"));
			model.setWeight(json.optInt("weight"));
			model.setType(json.optInt("type"));
			model.setLabel(json.optInt("label"));
			model.setCityName(json.optString("cityName"));
			model.setCityCode(json.optInt("region"));
			model.setProvinceName(json.optString("provinceName"));
			model.setPraiseCount(json.optInt("countPraiseNum"));
			model.setIsCollect(json.optInt("isCollect"));
			model.setModelCardStatus(json.optInt("model_card_status"));
			model.setModelCardUrl(json.optString("model_card_url"));
		} catch (Exception e) {
			// A failure part way through leaves the earlier fields set and the later ones at their
			// defaults, and that partly filled model is still returned.
			LogUtil.log("User data parse error:%s", e.getMessage());
		}

		return model;
	}

	/**
	 * praiseCount is separate from praiseStatus: parseModel fills this one from countPraiseNum and
	 * never sets praiseStatus.
	 */
	private int praiseCount;

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}
}
