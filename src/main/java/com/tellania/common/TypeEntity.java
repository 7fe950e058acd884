package com.tellania.common;

/**
 * 公共常量
 */
public class TypeEntity {

	/**
	 * Number of recent addresses kept.
	 */
	public static final int KEY_MAX_COUNT = 6;
}
