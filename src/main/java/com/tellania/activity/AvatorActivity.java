/*
 * Shows one avatar full screen. A bitmap passed under "AvatorCacheKey" is shown at once, and the
 * URL under "AvatorKey", passed through AppHelper.addWatermarkUrl, is then loaded limited to the
 * screen width. When the load finishes, a save button appears and zoom and tap handling are
 * attached to the image.
 */
package com.tellania.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.chat.view.photoview.PhotoViewAttacher;
import com.tellania.config.AppConfig;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.photo.AppHelper;

public class AvatorActivity extends BaseActivity implements AsyncLoadImageView.ImageLoadListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_fragment);

	}

	AsyncLoadImageView imageView;

	@Override
	public void initViews() {
		imageView = (AsyncLoadImageView) findViewById(R.id.load_image);

		String avator = getIntent().getStringExtra("AvatorKey");
		if (getIntent().getParcelableExtra("AvatorCacheKey") != null) {
			Bitmap bm = (Bitmap) getIntent().getParcelableExtra(
					"AvatorCacheKey");
			// The passed bitmap fills the view while the full image loads over the network.
			imageView.getImageView().setImageBitmap(bm);
		}

		imageView.setImageUrl(AppHelper.addWatermarkUrl(avator));
		imageView.setImageLoadListener(this);
		imageView.setLimitWidth(AppConfig.screenWidth);
		imageView.loadImage();
	}

	@Override
	public String getTitleText() {
		return getString(R.string.avator_page);
	}

	@Override
	public int getNetworkStatus() {
		return 0;
	}

	/**
	 * The save button is offered only once an image exists, and the attacher is created after
	 * loading so that update() measures the loaded bitmap.
	 */
	@Override
	public void onImageLoaded(Bitmap bitmap) {
		findViewById(R.id.save_image).setVisibility(View.VISIBLE);
		findViewById(R.id.save_image).setOnClickListener(
				new AvatorClickListener(this));
		PhotoViewAttacher mAttacher = new PhotoViewAttacher(
				((AsyncLoadImageView) findViewById(R.id.load_image))
						.getImageView());
		mAttacher.update();

		mAttacher.setOnViewTapListener(new PhotoTapListener(this));

	}

}
