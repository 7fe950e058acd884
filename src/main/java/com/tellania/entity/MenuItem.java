/*
 * Holds two resource ids for one drop-down menu row, an icon and a title, which the caller
 * resolves itself.
 */
package com.tellania.entity;

/**
 * 下拉菜单条目
 */
public class MenuItem {

	private int iconResId;
	/**
	 * 标题的字符串资源id
	 */
	private int textResId;

	public MenuItem(int iconResId, int textResId) {
		this.iconResId = iconResId;
		this.textResId = textResId;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	/**
	 * Returns the title's resource id, not its text.
	 */
	public int getTitle() {
		return textResId;
	}

	public void setTextResId(int textResId) {
		this.textResId = textResId;
	}
}
