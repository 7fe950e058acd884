/*
 * On click, saves the image shown in AvatorActivity to the album, reading it from the image view's
 * cache path.
 */
package com.tellania.activity;

import android.content.Context;
import android.view.View;

import com.tellania.photo.AppHelper;

class AvatorClickListener implements View.OnClickListener {

	final AvatorActivity activity;

	AvatorClickListener(AvatorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppHelper.saveImageToAlbum((Context) activity, activity.imageView.getCachePath());
	}

}
