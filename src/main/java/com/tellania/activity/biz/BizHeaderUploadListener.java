/*
 * Finishes a business avatar upload on BizHomeActivity. When the response carries an image URL, it
 * saves the bundle key under "biz.header" through updateBizField. It then loads the URL into the
 * biz_photo view, records the URL as the local avatar and sets pendingAction to summaryAction. A
 * blank URL or a malformed response shows the upload failure toast and dismisses loading.
 */
package com.tellania.activity.biz;

import android.widget.ImageView;

import com.tellania.R;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.entity.TextBundle;
import com.tellania.qiniu.http.HttpResponse2;
import com.tellania.qiniu.upload.UploadCallback;

import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.StringUtil;

import org.json.JSONObject;

class BizHeaderUploadListener implements UploadCallback {
	final BizHomeActivity activity;
	private final TextBundle bizEntity;

	BizHeaderUploadListener(BizHomeActivity activity, TextBundle bizEntity) {
		this.activity = activity;
		this.bizEntity = bizEntity;
	}

	@Override
	public void onUploadSuccess(String key, HttpResponse2 info,
			JSONObject response) {
		try {
			String imageUrl = response.getJSONObject("payload")
					.getJSONObject("extra").getString("image_url");
			if (StringUtil.isNotEmpty(imageUrl)) {
				// The field is saved with the upload key from the bundle; the returned URL is only
				// used for display and for bizEntity's avatar.
				activity.updateBizField("biz.header", bizEntity.getKey());
				AsyncLoadImageView photoView = (AsyncLoadImageView) activity
						.findViewById(R.id.biz_photo);
				photoView.hideProgressBar();
				photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Uses the view's laid-out width as the load width limit, so this must run after
				// the view has layout params.
				photoView.setLimitWidth(photoView.getLayoutParams().width);
				photoView.setImageUrl(imageUrl);
				photoView.loadImage();
				activity.bizEntity.setAvatar(imageUrl);
				activity.pendingAction = activity.summaryAction;
			} else {
				activity.showToast(R.string.upload_card_fail);
				activity.dismissLoading();
			}
		} catch (Exception exp) {
			LogUtil.log(exp.getMessage());
			activity.showToast(R.string.upload_card_fail);
			activity.dismissLoading();
		}
	}

}
