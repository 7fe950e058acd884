/*
 * Main settings page: sends each row click to its page or action, shows the app version, and
 * measures and clears the image cache. Each onResume rebuilds cachePath and starts a
 * CacheSizeThread. The thread's result reaches CacheSizeHandler through cacheHandler, which then
 * makes the clean-cache row clickable, and that row runs ClearCacheTask. A static instance is set
 * in onCreate and cleared in onDestroy, so PassWordActivity can close this page through
 * finishSettingPage.
 */
package com.tellania.activity.setting;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.application.MMApplication;
import com.tellania.customview.HeaderView;
import com.tellania.dialog.WechatDialog;
import com.tellania.photo.AppHelper;

import net.ralrodex.frameworks.util.DeviceUtil;
import net.ralrodex.frameworks.util.StringUtil;

/**
 * 账户设置首页
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
		HeaderView.HeaderListener {
	// 缓存大小
	long cacheSize;
	// 缓存路径
	String cachePath;
	// 缓存都的handler
	Handler cacheHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		// Holds the most recently created page; onDestroy of any instance clears it.
		instance = this;
	}

	@Override
	public void initViews() {
		HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
		headerView.setTitle(R.string.set);
		headerView.showBackButton();

		findViewById(R.id.set_all).setOnClickListener(this);
		findViewById(R.id.app_update).setOnClickListener(this);
		findViewById(R.id.auth_chat).setOnClickListener(this);
		findViewById(R.id.give_advice).setOnClickListener(this);
		findViewById(R.id.account_exit).setOnClickListener(this);

		// Only register type 1 shows the account-safety row and its divider and gives the row a
		// listener. Any other type hides both with GONE, so they take no space.
		if (MMApplication.getInstance().getCurrentUser().getRegisterType() == 1) {
			findViewById(R.id.account_safety).setVisibility(View.VISIBLE);
			findViewById(R.id.account_safety).setOnClickListener(this);
			findViewById(R.id.line).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.account_safety).setVisibility(View.GONE);
			findViewById(R.id.line).setVisibility(View.GONE);
		}

		TextView version = (TextView) findViewById(R.id.version);
		String versionName = DeviceUtil.getAppVersion(this);
		// Joins the app name and the version name with one space.
		String versionText = String.format("%s %s", getString(R.string.app_name), versionName);
		version.setText(versionText);

		TextView cache = (TextView) findViewById(R.id.cache_size);
		// CacheSizeThread sends its message to this handler, so it must exist before the thread
		// runs.
		cacheHandler = new CacheSizeHandler(this,cache);
	}

	@Override
	public void onLeftClick() {
	}

	@Override
	public void onRightClick() {

	}

	@Override
	public void onClick(View v) {
		// clean_cache only arrives here once CacheSizeHandler has attached this listener, and
		// account_safety only when the row was made visible.
		switch (v.getId()) {
		case R.id.set_all:
			AppHelper.openActivity(this, GerenalActivity.class);
			break;
		case R.id.account_safety:
			AppHelper.openActivity(this, AccountSafetyActivity.class);
			break;
		case R.id.app_update:
			com.umeng.update.c.b(this);
			break;
		case R.id.auth_chat:
			new WechatDialog(this).show();
			break;
		case R.id.give_advice:
			AppHelper.openActivity(this, AdviceActivity.class);
			break;
		case R.id.clean_cache: {
			clearCache();
			break;
		}
		case R.id.account_exit: {
			logout(true);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// For example, "/storage/emulated/0" plus "/TellaNia/image/" gives
		// "/storage/emulated/0/TellaNia/image" after the trailing slash is dropped.
		cachePath = String.format("%s%s", Environment.getExternalStorageDirectory(), "/TellaNia/image/");
		// The formatted string always ends with "/", so this check always passes and the last
		// character is dropped.
		if (StringUtil.isNotEmpty(cachePath)) {
			cachePath = cachePath.substring(0, cachePath.length() - 1);
		}
		// Runs on every resume, so the size is measured again after returning from another page or
		// from clearing.
		new CacheSizeThread(this).start();
	}

	private void clearCache() {
		new ClearCacheTask(this).execute();
	}
	
	@Override
	protected void onDestroy() {
		instance=null;
		super.onDestroy();
	}

	@Override
	public String getTitleText() {
		return this.getString(R.string.setting_page);
	}

	@Override
	public int getNetworkStatus() {
		return 0;
	}

	private static SettingActivity instance;
	
	/**
	 * Does nothing when no settings page is live.
	 */
	public static void finishSettingPage(){
		if(instance!=null){
			instance.finish();
		}
	}
}
