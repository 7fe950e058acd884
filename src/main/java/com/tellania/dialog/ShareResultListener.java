/*
 * Receives the outcome of one share started by ShareDialog. Status 200 reports the share through
 * the dialog when a current user exists, and any other status shows a failure toast through
 * MessageToast.
 */
package com.tellania.dialog;

import com.tellania.application.MMApplication;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ar;
import com.umeng.socialize.controller.listener.SocializeListeners;

 class ShareResultListener implements SocializeListeners.SnsPostListener {

	final ShareDialog dialog;

	ShareResultListener(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void a() {
	}
	
	@Override
	public void a(SHARE_MEDIA media, int statusCode, ar entity) {
		if (statusCode == 200) {
			if (MMApplication.getInstance().getCurrentUser() != null) {
				dialog.reportShareSuccess();
			}
		} else {
			MessageToast.showMessage("分享失败 ");
		}
	}
	 
	
}
