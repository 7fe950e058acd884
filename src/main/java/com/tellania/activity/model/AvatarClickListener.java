/*
 * Handles taps on the loaded avatar: while the activity's heartbeat request is running it only
 * shows the saving toast; otherwise it opens the activity's card dialog.
 */
package com.tellania.activity.model;

import android.view.View;

import com.tellania.R;
import com.tellania.dialog.MessageToast;

/**
 * 点击头像弹框
 */
class AvatarClickListener implements View.OnClickListener {

	final AvatarLoadCallback avatarListener;

	AvatarClickListener(AvatarLoadCallback listener) {
		this.avatarListener = listener;
	}

	@Override
	public void onClick(View view) {
		if ((avatarListener.activity.heartbeatRequest != null) && 
				avatarListener.activity.heartbeatRequest.isRunning()) {
			MessageToast.showResource(
					R.string.model_card_saving);
		} else {
			// The dialog is created as an inner instance of the callback's activity but receives
			// ModelHomeActivity.instance as its argument.
			avatarListener.activity.new ModelCardDialog(ModelHomeActivity.instance);
		}
	}
	
}
