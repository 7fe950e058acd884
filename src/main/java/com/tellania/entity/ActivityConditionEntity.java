/*
 * Serializable pair of int codes, type and title, both required by the only constructor and
 * changeable through setters afterwards.
 */
package com.tellania.entity;

import java.io.Serializable;

public class ActivityConditionEntity implements Serializable{

	private static final long serialVersionUID = 1612329847477563012L;

	private int type;

	private int title;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ActivityConditionEntity(int type, int title) {
		super();
		this.type = type;
		this.title = title;
	}

	public int getTitle() {
		return title;
	}

	public void setTitle(int title) {
		this.title = title;
	}
}
