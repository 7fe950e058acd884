/*
 * Lets a user without a role pick one and opens the matching registration screen. Each onSelect
 * method builds an empty entity of that role and passes it to startRegister, which copies the
 * current user's identity into it. The static instance lets the last registration step close this
 * screen through finishIfRunning.
 */
package com.tellania.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.activity.biz.RegisterBizActivity;
import com.tellania.activity.cameraman.RegisterCameraManActivity;
import com.tellania.activity.model.RegisterModelActivity;
import com.tellania.application.MMApplication;
import com.tellania.customview.HeaderView;
import com.tellania.entity.BizEntity;
import com.tellania.entity.CameraManEntity;
import com.tellania.entity.ModelEntity;
import com.tellania.entity.UserEntity;

/**
 * 选择身份: model, cameraman or business. The chosen registration screen gets under
 * "DetailInfoKey" an entity of its role that carries the current user's uid, token, name and
 * avatar; the last step copies that token onto the user the server returns.
 */
public class SelectRoleActivity extends BaseActivity {
	/**
	 * Lets finishIfRunning close this screen from the registration steps; cleared in onDestroy.
	 */
	private static SelectRoleActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_role_activity);
		// Set on every create and cleared in onDestroy, so finishIfRunning never reaches a
		// destroyed screen.
		instance = this;
	}

	@Override
	public void initViews() {
		HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
		headerView.setTitle(R.string.choose_role_title);
		headerView.showBackButton();
	}

	public void onSelectModel(View view) {
		startRegister(RegisterModelActivity.class, new ModelEntity());
	}

	public void onSelectCameraMan(View view) {
		startRegister(RegisterCameraManActivity.class, new CameraManEntity());
	}

	public void onSelectBiz(View view) {
		startRegister(RegisterBizActivity.class, new BizEntity());
	}

	/**
	 * Only uid, token, name and avatar are copied; every other field of the role entity keeps the
	 * entity's own defaults.
	 */
	private void startRegister(Class<?> cls, UserEntity entity) {
		// Expects a current user; both LoginActivity and RegisterActivity call storeUser before
		// they open this screen.
		UserEntity user = MMApplication.getInstance().getCurrentUser();
		entity.setUid(user.getUid());
		entity.setToken(user.getToken());
		entity.setName(user.getName());
		entity.setAvatar(user.getAvatar());
		Intent intent = new Intent(this, cls);
		intent.putExtra("DetailInfoKey", entity);
		// This screen is not finished, so going back from a registration form returns here to
		// choose again.
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	/**
	 * Does nothing if the screen was already destroyed.
	 */
	public static void finishIfRunning() {
		if (instance != null) {
			instance.finish();
		}
	}

	@Override
	public String getTitleText() {
		return getString(R.string.select_role_page);
	}

	@Override
	public int getNetworkStatus() {
		return 0;
	}
}
