/*
 * Carries a key, its value, an extra value and a note as four independent mutable strings; nothing
 * here links them or validates them.
 */
package com.tellania.entity;

/**
 * 文本套装
 */
public class TextBundle {
	/**
	 * 键
	 */
	private String key;
	/**
	 * 值
	 */
	private String value;
	/**
	 * 附加值
	 */
	private String extra;
	/**
	 * 该条数据的备注
	 */
	private String note;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
