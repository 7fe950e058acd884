package com.tellania.activity.model;

import com.tellania.R;
import com.tellania.api.base.CommonParams;
import com.tellania.api.request.UserCertRequest;
import com.tellania.application.MMApplication;
import com.tellania.photo.AppHelper;
import com.tellania.qiniu.b.l;
import com.tellania.qiniu.http.m;

import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.StringUtil;

import org.json.JSONObject;

/**
 * 证书图片上传回调
 */
class CertUploadCallback implements l {

	final CommonApproveActivity activity;

	CertUploadCallback(CommonApproveActivity activity) {
		this.activity = activity;
	}

	/**
	 * Any missing payload, extra or image_url key throws into the catch, which shows the failure
	 * toast and ends loading.
	 */
	@Override
	public void a(String key, m info, JSONObject response) {
		try {
			JSONObject payload = response.getJSONObject("payload");
			JSONObject extra = payload.getJSONObject("extra");
			String url = extra.getString("image_url");

			if (StringUtil.isNotEmpty(url)) {
				// 上传成功，向服务器提交证件信息
				UserCertRequest newRequest = new UserCertRequest();
				newRequest.setCallback(activity);

				CommonParams params = AppHelper.buildUserParams();
				params.put("user_type", MMApplication.getInstance().getCurrentUser().getUserType());
				// The image is submitted by its upload key from uploadInfo, not by the returned
				// url.
				params.putImage("cert_img", activity.uploadInfo.getKey());
				activity.getRequestManager().sendRequest(newRequest.getUrl(), params, newRequest);

				// Loading ends once the request is sent, without waiting for its reply.
				activity.dismissLoading();
			}
		} catch (Exception e) {
			LogUtil.error(e.getMessage());
			activity.showToast(R.string.upload_card_fail);
			activity.dismissLoading();
		}
	}

}
