/*
 * Continues business registration after the avatar upload. A non-empty image_url in the response
 * leads to submitRegister; a blank URL or a malformed response shows register_failed and dismisses
 * loading.
 */
package com.tellania.activity.biz;

import com.tellania.R;
import com.tellania.qiniu.http.HttpResponse2;
import com.tellania.qiniu.upload.UploadCallback;

import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.StringUtil;

import org.json.JSONObject;

class RegisterBizUploadListener implements UploadCallback {
	final RegisterBizActivity activity;

	RegisterBizUploadListener(RegisterBizActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUploadSuccess(String key, HttpResponse2 info,
			JSONObject response) {

		try {
			String imageUrl = response.getJSONObject("payload")
					.getJSONObject("extra").getString("image_url");
			if(StringUtil.isNotEmpty(imageUrl)){
				// The avatar stored is the activity's avatarPath2, not the URL read above; the URL
				// only decides whether the upload counts as a success.
				activity.bizEntity.setAvatar(activity.avatarPath2);
				activity.submitRegister();
			}else{
				activity.showToast(R.string.register_failed);
				activity.dismissLoading();
			}

		} catch (Exception exp) {
			LogUtil.log(exp.getMessage());
			activity.showToast(R.string.register_failed);
			activity.dismissLoading();
		}
	}

}
