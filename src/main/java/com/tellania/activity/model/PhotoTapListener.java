/*
 * Toggles the top bar of the card-viewing activity on each photo tap. A visible bar becomes GONE,
 * and any other state, including INVISIBLE, becomes VISIBLE. The tap coordinates are not used.
 */
package com.tellania.activity.model;

import android.view.View;

/**
 * 点击切换顶部栏显示
 */
class PhotoTapListener implements com.tellania.chat.view.photoview.PhotoViewAttacher.OnPhotoTapListener {

	final ShowModelCardActivity activity;
	
	PhotoTapListener(ShowModelCardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPhotoTap(View view, float x, float y) {
		if (activity.topView.getVisibility() == View.VISIBLE) {
			activity.topView.setVisibility(View.GONE);
		} else {
			activity.topView.setVisibility(View.VISIBLE);
		}
	}
	
}
