package com.tellania.config;

/**
 * 屏幕尺寸等运行时配置, set where the screen metrics are read.
 */
public class AppConfig {

	/**
	 * Screen width in px.
	 */
	public static int screenWidth;

	/**
	 * Screen height in px.
	 */
	public static int screenHeight;

	/**
	 * Widest image the screens ask for, in px (the screen width).
	 */
	public static int maxImageWidth;
}
