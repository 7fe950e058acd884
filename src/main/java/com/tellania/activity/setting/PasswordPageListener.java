/*
 * Click listener for the account page's change-password row. It opens PassWordActivity from the
 * AccountSafetyActivity it holds.
 */
package com.tellania.activity.setting;

import android.view.View;

import com.tellania.photo.AppHelper;

/**
 * 修改密码页跳转监听
 */
class PasswordPageListener implements View.OnClickListener {

	final AccountSafetyActivity activity;

	PasswordPageListener(AccountSafetyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppHelper.openActivity(activity, PassWordActivity.class);
	}
}
