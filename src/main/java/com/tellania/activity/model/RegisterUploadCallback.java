package com.tellania.activity.model;

import com.tellania.R;
import com.tellania.qiniu.http.HttpResponse2;
import com.tellania.qiniu.upload.UploadCallback;

import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.StringUtil;

import org.json.JSONObject;

/**
 * 注册资料图片上传回调
 */
class RegisterUploadCallback implements UploadCallback {

	final RegisterModelDetailActivity activity;

	RegisterUploadCallback(RegisterModelDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUploadSuccess(String key, HttpResponse2 info, JSONObject response) {
		try {
			JSONObject payload = response.getJSONObject("payload");
			JSONObject extra = payload.getJSONObject("extra");
			String url = extra.getString("image_url");

			// On success the avatar is set to activity.token, not the returned url, and loading
			// stays up for registerModel. Failure and missing keys both show the register error
			// and end loading.
			if (StringUtil.isNotEmpty(url)) {
				// 上传成功，继续提交注册
				activity.model.setAvatar(activity.token);
				activity.registerModel();
			} else {
				activity.showToast(R.string.register_failed);
				activity.dismissLoading();
			}
		} catch (Exception e) {
			LogUtil.error(e.getMessage());
			activity.showToast(R.string.register_failed);
			activity.dismissLoading();
		}
	}

}
