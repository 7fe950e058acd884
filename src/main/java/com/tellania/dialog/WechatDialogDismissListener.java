/*
 * Closes the WechatDialog it was created with when the image it is attached to is clicked.
 */
package com.tellania.dialog;

import android.view.View;

 class WechatDialogDismissListener implements android.view.View.OnClickListener {
	final WechatDialog dialog;

	WechatDialogDismissListener(WechatDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}

}
