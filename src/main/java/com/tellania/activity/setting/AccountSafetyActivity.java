/*
 * Shows the account page: a back button, the signed-in user's account in the phone number field,
 * and a change-password row whose click goes through PasswordPageListener to PassWordActivity.
 */
package com.tellania.activity.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.application.MMApplication;
import com.tellania.customview.HeaderView;

/**
 * 账户与安全
 */
public class AccountSafetyActivity extends BaseActivity {

	@Override
	public void initViews() {
		((HeaderView) findViewById(R.id.headerView)).showBackButton();
		((TextView) findViewById(R.id.phone_number)).setText(MMApplication
				.getInstance().getCurrentUser().getAccount());
		findViewById(R.id.change_passwd).setOnClickListener(
				new PasswordPageListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews reads views from this layout, so those lookups only find them once this has
		// run.
		setContentView(R.layout.account_safety);
	}

	@Override
	public String getTitleText() {
		return this.getString(R.string.account_page);
	}

	@Override
	public int getNetworkStatus() {
		return 0;
	}
}
