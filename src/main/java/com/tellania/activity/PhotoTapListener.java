/*
 * A single tap anywhere on the photo view finishes AvatorActivity.
 */
package com.tellania.activity;

import android.view.View;

import com.tellania.chat.view.photoview.PhotoViewAttacher;

class PhotoTapListener implements PhotoViewAttacher.OnViewTapListener {

	final AvatorActivity activity;

	PhotoTapListener(AvatorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		activity.finish();
	}

}
