/*
 * When the avatar image finishes loading, stores the bitmap on the activity as cardBitmap and then
 * attaches a new AvatarClickListener to the avatar view, so each completed load sets its own click
 * handling.
 */
package com.tellania.activity.model;

import android.graphics.Bitmap;

import com.tellania.customview.AsyncLoadImageView;

/**
 * 头像加载完成回调
 */
class AvatarLoadCallback implements AsyncLoadImageView.ImageLoadListener {

	final ModelHomeActivity activity;
	
	private final AsyncLoadImageView avatarView;
	
	AvatarLoadCallback(
			ModelHomeActivity activity, 
			AsyncLoadImageView imageView) {
		this.activity = activity;
		this.avatarView = imageView;
	}
	
	@Override
	public void onImageLoaded(Bitmap bitmap) {
		activity.cardBitmap = bitmap;
		avatarView.setOnClickListener(
				new AvatarClickListener(this));
	}
	
}
