/*
 * Region model holding name, code, pinyin, initial letter, parent id and child regions, with
 * static parsers for three response shapes. parseProvinces builds a province-to-city tree, while
 * parseCityResults and parseCities build flat lists. Each parser logs any exception and returns
 * what it had built, or null if it failed before creating its list.
 */
package com.tellania.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.ralrodex.frameworks.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressEntity implements Serializable {

	private static final long serialVersionUID = 2653397343533176532L;

	/**
	 * 拼音名字
	 */
	private String pinyinName;
	
	/**
	 * 首字母
	 */
	private String letter;
	
	/**
	 * 地区名字
	 */
	private String name;
	
	/**
	 * 地区代码
	 */
	private int code;
	
	/**
	 * 父结点ID
	 */
	private int parentId;
	
	/**
	 * 子列表
	 */
	private List<AddressEntity> childList;
	
	public String getPinyinName() {
		return pinyinName;
	}

	public void setPinyinName(String pinyinName) {
		this.pinyinName = pinyinName;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public List<AddressEntity> getChildList() {
		return childList;
	}

	public void setChildList(List<AddressEntity> childList) {
		this.childList = childList;
	}

	/**
	 * Reads code, name and parent_id with throwing getters in that order. A missing name leaves
	 * code set, name null and parentId 0, and the entity is returned either way.
	 */
	public static AddressEntity fromJson(JSONObject json) {
		AddressEntity entity = new AddressEntity();
		try {
			entity.setCode(json.getInt("code"));
			entity.setName(json.getString("name"));
			entity.setParentId(json.getInt("parent_id"));
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}
		return entity;
	}
	
	/**
	 * Returns null when provinceDomainList is empty. Each element must hold a province object and
	 * a cityList array whose items each wrap a city object.
	 */
	public static List<AddressEntity> parseProvinces(JSONObject json) {
		List<AddressEntity> results = null;
		try {
			JSONArray arrayObject = json.getJSONObject("extra").getJSONArray("provinceDomainList");
			if (arrayObject != null && arrayObject.length() != 0) {
				results = new ArrayList<AddressEntity>();
				for (int i = 0; i < arrayObject.length(); i++) {
					JSONObject object = arrayObject.getJSONObject(i);
					AddressEntity province = fromJson(object.getJSONObject("province"));
					JSONArray childArrayObject = object.getJSONArray("cityList");
					// A province, and its childList, is added only when its cityList is non-empty;
					// a missing cityList key throws and ends the whole parse.
					if (childArrayObject != null && childArrayObject.length() != 0) {
						List<AddressEntity> childList = new ArrayList<AddressEntity>();
						province.setChildList(childList);
						for (int j = 0; j < childArrayObject.length(); j++) {
							childList.add(fromJson(childArrayObject.getJSONObject(j).getJSONObject("city")));
						}
						results.add(province);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}
		return results;
	}

	/**
	 * 解析搜索城市结果
	 */
	public static List<AddressEntity> parseCityResults(JSONObject json) {
		List<AddressEntity> results = null;
		try {
			JSONArray arrayObject = json.getJSONObject("extra").getJSONArray("cityListResult");
			results = new ArrayList<AddressEntity>();
			for (int i = 0; i < arrayObject.length(); i++) {
				JSONObject object = arrayObject.getJSONObject(i);
				AddressEntity entity = new AddressEntity();
				entity.setName(object.optString("name"));
				entity.setCode(object.optInt("code"));
				entity.setPinyinName(object.optString("cityPinyin"));
				// The letter is the first pinyin character in upper case, so hangzhou gives H. An
				// empty cityPinyin makes substring throw, which ends the loop with the cities read
				// so far.
				entity.setLetter(object.optString("cityPinyin").substring(0, 1).toUpperCase());
				results.add(entity);
			}
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}
		return results;
	}
	
	/**
	 * 解析返回的城市列表
	 */
	public static List<AddressEntity> parseCities(JSONObject json) {
		List<AddressEntity> results = null;
		try {
			JSONArray arrayObject = json.getJSONObject("extra").getJSONArray("cityList");
			results = new ArrayList<AddressEntity>();
			for (int i = 0; i < arrayObject.length(); i++) {
				JSONObject object = arrayObject.getJSONObject(i);
				// fromJson catches its own errors, so a malformed city still adds an entity with
				// defaults; only getJSONObject(i) failing stops the loop.
				results.add(fromJson(object));
			}
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}
		return results;
	}
}
