/*
 * Base screen for the role registration forms, adding avatar picking to BaseActivity. onEditAvatar
 * lazily builds a PhotoPicker and opens its camera or album choice. onActivityResult receives the
 * picked image, shows it in avatarView and stores a compressed copy's path in avatarPath for
 * subclasses to upload.
 */
package com.tellania.activity.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.photo.AppHelper;
import com.tellania.photo.PhotoPicker;

import java.util.List;

import net.ralrodex.frameworks.util.BitmapUtil;

/**
 * First step of every role registration: owns the avatar row (R.id.avatar_img). The picked image
 * is shown there and its compressed copy is kept in avatarPath for the upload.
 */
public abstract class RegisterRoleBaseActivity extends BaseActivity {
	/**
	 * Local path of the picked avatar, compressed for upload; null while none was picked.
	 */
	protected String avatarPath;
	/**
	 * Built on the first avatar tap and kept, so later taps reuse the same picker and target path.
	 */
	protected PhotoPicker imageChooser;
	private AsyncLoadImageView avatarView;

	@Override
	public void initViews() {
		// A subclass that overrides initViews must still let this run, because onEditAvatar and
		// onActivityResult both use avatarView.
		avatarView = (AsyncLoadImageView) findViewById(R.id.avatar_img);
	}

	public void onEditAvatar(View view) {
		if (imageChooser == null) {
			imageChooser = new PhotoPicker(this, AppHelper.createScaledImagePath());
			// The avatar view's laid-out width is used as the picker's sample size.
			imageChooser.setSampleSize(avatarView.getLayoutParams().width);
		}
		imageChooser.showConfirmDialog(R.string.import_img_camera,
				R.string.import_img_albums, R.string.import_img_albums);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves both the shown image and avatarPath unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == PhotoPicker.CAMERA_REQUEST_CODE) {
				if (imageChooser != null) {
					Bitmap bitmap = imageChooser.loadBitmapFromResult(requestCode, resultCode, data);
					if (bitmap != null) {
						avatarView.showBitmap(null, bitmap);
						// The bitmap from the result is shown, while the upload uses a compressed
						// copy of the picker's own file.
						avatarPath = AppHelper.compressImageFile(imageChooser.getImagePath());
					}
				}
			} else if (requestCode == PhotoPicker.GALLERY_REQUEST_CODE) {
				// Only the first picked path is used.
				List<String> images = data.getStringArrayListExtra("ImageChooseKey");
				if (images != null && !images.isEmpty()) {
					// The path is compressed before decoding, so the view shows the same
					// compressed file that will be uploaded, decoded at the view's width.
					avatarPath = AppHelper.compressImageFile(images.get(0));
					avatarView.showBitmap(null, BitmapUtil.decodeBitmap(avatarPath,
							avatarView.getLayoutParams().width));
				}
			}
		}
	}

	@Override
	public int getNetworkStatus() {
		return 0;
	}
}
