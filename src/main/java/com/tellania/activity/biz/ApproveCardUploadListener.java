/*
 * Shows an uploaded card image on the approval screen once the image upload succeeds. It reads the
 * image URL from the response JSON and picks one of three card slots on BizApproveActivity from
 * the activity's currentImageType, which must be set before the upload starts. It then stores the
 * bundle's key in the matching code field. A blank URL or a malformed response shows the upload
 * failure toast and dismisses loading.
 */
package com.tellania.activity.biz;

import com.tellania.R;
import com.tellania.entity.TextBundle;
import com.tellania.qiniu.http.HttpResponse2;
import com.tellania.qiniu.upload.UploadCallback;

import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.StringUtil;

import org.json.JSONObject;

class ApproveCardUploadListener implements UploadCallback {

	final BizApproveActivity activity;
	private final TextBundle bizEntity;
	
	ApproveCardUploadListener(BizApproveActivity activity,TextBundle bizEntity){
		this.activity = activity;
		this.bizEntity = bizEntity;
	}
	
	@Override
	public void onUploadSuccess(String key, HttpResponse2 info, JSONObject response) {
		try {
			// getJSONObject and getString throw when payload, extra or image_url is missing, so a
			// response without them ends in the catch below as a failed upload.
			String imageUrl = response.getJSONObject("payload").getJSONObject(
					"extra").getString("image_url");
			if (StringUtil.isNotEmpty(imageUrl)) {
				
				// Loading is dismissed before the switch. A currentImageType outside 0..2
				// therefore updates no slot and stores no key, but the spinner still closes.
				activity.dismissLoading();
				// 0: business licence, 1: institution code, 2: tax registration
				switch (activity.currentImageType) {
				case 0:
					// The activity keeps the bundle's key as the card's code, not the URL; the URL
					// is only used to show the image.
					activity.bizCode = bizEntity.getKey();
					activity.licenseImage.setImageUrl(imageUrl);
					activity.licenseImage.loadImage();
					activity.licenseStatus.setText(R.string.reupload_card);
					break;
				case 1:
					activity.institutionCode = bizEntity.getKey();
					activity.institutionImage.setImageUrl(imageUrl);
					activity.institutionImage.loadImage();
					activity.institutionStatus
							.setText(R.string.reupload_card);
					break;
				case 2:
					activity.taxImage.setImageUrl(imageUrl);
					activity.taxImage.loadImage();
					activity.taxStatus.setText(R.string.reupload_card);
					activity.taxCode = bizEntity.getKey();
					break;
				}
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
