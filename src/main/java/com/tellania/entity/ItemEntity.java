/*
 * Holds one list item's kind, title, count and total, plus a description, as plain mutable fields
 * with no parsing or checks of its own.
 */
package com.tellania.entity;

/**
 * 条目信息
 */
public class ItemEntity {

	/**
	 * Kind has no documented values here; like count and total it stays 0 until its setter runs.
	 */
	private int kind;
	/**
	 * 条目标题
	 */
	private String title;
	/**
	 * 条目数量
	 */
	private int count;
	/**
	 * 条目总计
	 */
	private int total;
	/**
	 * 条目描述
	 */
	private String description;

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
