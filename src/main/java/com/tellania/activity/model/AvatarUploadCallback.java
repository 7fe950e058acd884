/*
 * Handles a finished image upload for the model home page, reading the image URL from
 * payload.extra.image_url in the server's JSON. The activity's isUploadingAvatar flag picks the
 * branch: an avatar upload writes the header field for a model or a cameraman and reloads the
 * avatar view, while a photo upload puts an ImageEntity into the photo list and calls
 * uploadNextPhoto to go on with the queue. An empty URL or any exception shows the upload-failed
 * toast, calls uploadNextPhoto and clears the avatar flag.
 */
package com.tellania.activity.model;

import android.widget.ImageView;

import com.tellania.R;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.entity.ImageEntity;
import com.tellania.entity.TextBundle;
import com.tellania.qiniu.http.HttpResponse2;
import com.tellania.qiniu.upload.UploadCallback;

import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.StringUtil;

import org.json.JSONObject;

/**
 * 头像或照片上传回调
 */
class AvatarUploadCallback implements UploadCallback {

	final ModelHomeActivity activity;
	
	private final TextBundle entity;

	AvatarUploadCallback(ModelHomeActivity activity,
			TextBundle entity) {
		this.activity = activity;
		this.entity = entity;
	}

	@Override
	public void onUploadSuccess(String key, HttpResponse2 info, JSONObject response) {
		try {
			JSONObject payload = response.getJSONObject("payload");
			final JSONObject extra = payload.getJSONObject("extra");
			final String url = extra.getString("image_url");

			if (StringUtil.isNotEmpty(url)) {
				if (activity.isUploadingAvatar) {
					// 上传头像
					if (activity.userType == 1) {
						// A userType of 1 writes the model header field. Any other value takes the
						// cameraman branch.
						activity.updateModelField("model.header", entity.getKey());
						activity.modelInfo.setAvatar(url);
					} else {
						activity.updateCameraManField("cameraman.header", entity.getKey());
						activity.cameraManInfo.setAvatar(url);
					}
					
					AsyncLoadImageView imageView = (AsyncLoadImageView) activity
							.findViewById(R.id.model_avatar);
					imageView.hideProgressBar();
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLimitWidth(imageView.getLayoutParams().width);
					imageView.setImageUrl(url);
					imageView.loadImage();
					
					activity.pendingAction = 1;
					activity.isUploadingAvatar = false;
				} else {
					ImageEntity item = new ImageEntity();
					item.setId(entity.getKey());
					item.setUrl(url);
					// At 18 items the new photo overwrites index 0. Below that it is inserted at
					// index 1 and shifts later items right, so index 0 keeps its item; for
					// example, a list of 5 grows to 6 with the new photo second.
					if (activity.photos.size() == 18) {
						activity.photos.set(0, item);
					} else {
						activity.photos.add(1, item);
					}
					activity.deletePhotos(item.getId());
					activity.photoAdapter.notifyDataSetChanged();
					activity.uploadNextPhoto();
				}
			} else {
				activity.showToast(R.string.upload_card_fail);
				activity.uploadNextPhoto();
				if (activity.isUploadingAvatar) {
					activity.isUploadingAvatar = false;
				}
			}
		} catch (Exception e) {
			LogUtil.error(e.getMessage());
			activity.showToast(R.string.upload_card_fail);
			activity.uploadNextPhoto();
			if (activity.isUploadingAvatar) {
				activity.isUploadingAvatar = false;
			}
		}
	}

}
