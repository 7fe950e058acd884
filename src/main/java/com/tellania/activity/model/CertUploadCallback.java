/*
 * After the certificate image upload finishes, submits the certificate to the server through a
 * UserCertRequest, with the activity acting as its manager. The request posts the current user's
 * type and the activity's upload key as cert_img. Loading is dismissed right after posting, and an
 * exception shows the upload-failed toast and dismisses loading.
 */
package com.tellania.activity.model;

import com.tellania.R;
import com.tellania.api.base.CommonParams;
import com.tellania.api.request.UserCertRequest;
import com.tellania.application.MMApplication;
import com.tellania.photo.AppHelper;
import com.tellania.qiniu.http.HttpResponse2;
import com.tellania.qiniu.upload.UploadCallback;

import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.StringUtil;

import org.json.JSONObject;

/**
 * 证书图片上传回调
 */
class CertUploadCallback implements UploadCallback {

	final CommonApproveActivity activity;

	CertUploadCallback(CommonApproveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUploadSuccess(String key, HttpResponse2 info, JSONObject response) {
		try {
			JSONObject payload = response.getJSONObject("payload");
			JSONObject extra = payload.getJSONObject("extra");
			String url = extra.getString("image_url");

			if (StringUtil.isNotEmpty(url)) {
				// 上传成功，向服务器提交证件信息
				UserCertRequest newRequest = new UserCertRequest();
				newRequest.setManager(activity);

				CommonParams params = AppHelper.buildUserParams();
				params.putIntParam("user_type", MMApplication.getInstance().getCurrentUser().getUserType());
				// The key comes from activity.uploadInfo, not from the callback's key argument or
				// from the returned URL.
				params.putParam("cert_img", activity.uploadInfo.getKey());
				activity.getRequestManager().post(newRequest.getUrl(), params, newRequest);

				activity.dismissLoading();
			}
		} catch (Exception e) {
			LogUtil.error(e.getMessage());
			activity.showToast(R.string.upload_card_fail);
			activity.dismissLoading();
		}
	}

}
