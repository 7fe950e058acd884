package com.tellania.activity.biz;

import com.tellania.R;
import com.tellania.qiniu.b.l;
import com.tellania.qiniu.http.m;

import net.ralrodex.frameworks.utils.LogUtil;
import net.ralrodex.frameworks.utils.StringUtil;

import org.json.JSONObject;

/**
 * Avatar upload callback during biz registration. Success goes straight on to submitRegister.
 */
class RegisterBizUploadListener implements l {
	final RegisterBizActivity activity;

	RegisterBizUploadListener(RegisterBizActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(String key, m info,
			JSONObject response) {

		try {
			String imageUrl = response.getJSONObject("payload")
					.getJSONObject("extra").getString("image_url");
			if(StringUtil.isNotEmpty(imageUrl)){
				// The avatar set is activity.avatarPath2. The returned imageUrl only decides
				// success or failure.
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
