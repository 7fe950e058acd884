/*
 * Measures SettingActivity's cache directory in megabytes off the UI thread, stores the result in
 * cacheSize, then signals cacheHandler to show it.
 */
package com.tellania.activity.setting;

import com.tellania.photo.AppHelper;

/**
 * 计算缓存大小线程
 */
class CacheSizeThread extends Thread {
	final SettingActivity activity;

	CacheSizeThread(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Reads cachePath and cacheHandler from the activity, so both must be set before start().
		activity.cacheSize = AppHelper.getDirectorySizeMb(activity.cachePath);
		activity.cacheHandler.sendEmptyMessage(0);
	}
}
