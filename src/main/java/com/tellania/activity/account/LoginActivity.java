/*
 * Signs a user in with phone and password, then stores the returned user and decides where to go
 * from its type. onLogin checks the input and posts a SignInRequest. onRequestSuccess receives the
 * reply and passes the user to storeUser, which RegisterActivity also calls after enrolment. The
 * static instance lets a later registration step close this screen through finishIfRunning.
 */
package com.tellania.activity.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tellania.R;
import com.tellania.activity.MainActivity;
import com.tellania.activity.base.BaseActivity;
import com.tellania.activity.setting.PassWordActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.SignInRequest;
import com.tellania.api.response.UserInfoResponse2;
import com.tellania.application.MMApplication;
import com.tellania.customview.HeaderView;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.HttpClientManager;
import net.ralrodex.frameworks.util.PreferenceUtil;

/**
 * 手机号登录。A user with a role returns to the main screen; a user without one (type 0) goes on
 * to SelectRoleActivity, and this screen stays below until the role registration closes it.
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Lets finishIfRunning close this screen from the registration steps; cleared in onDestroy.
	 */
	private static LoginActivity instance;
	private EditText accountEdit;
	private EditText passwordEdit;
	/**
	 * Kept in fields because onRequestSuccess needs the exact phone and password that were sent,
	 * to store them with the user.
	 */
	private String phone;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// Set on every create and cleared in onDestroy, so instance only points at a live screen.
		instance = this;
	}

	@Override
	public void initViews() {
		HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
		headerView.setTitle(R.string.login);
		headerView.showBackButton();
		accountEdit = (EditText) findViewById(R.id.account_edt);
		passwordEdit = (EditText) findViewById(R.id.password_edt);
	}

	public void onLogin(View view) {
		// Same phone check as PassWordActivity: spaces are dropped, then at least 11 characters.
		phone = accountEdit.getText().toString().replaceAll(" ", "");
		password = passwordEdit.getText().toString();
		// For example "138 0013 8000" becomes "13800138000", which is 11 characters and passes; no
		// other phone format check is made.
		if (TextUtils.isEmpty(phone) || phone.length() < 11) {
			Toast.makeText(this, R.string.right_phone, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.passwd_ed_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		SignInRequest request = new SignInRequest();
		// This screen becomes the request's manager; onRequestSuccess tells the replies apart by
		// handler type.
		request.setManager(this);
		CommonParams params = AppHelper.buildUserParams();
		params.putParam("user.phone", phone);
		params.putParam("user.pw", password);
		getRequestManager().post(request.getUrl(), params, request);
	}

	public void onRegister(View view) {
		AppHelper.openActivity(this, RegisterActivity.class);
	}

	public void onForgetPassword(View view) {
		AppHelper.openActivity(this, PassWordActivity.class);
	}

	@Override
	protected void onRequestSuccess(AsyncHttpHandler handler, PagedResponse response) {
		super.onRequestSuccess(handler, response);
		if (handler instanceof SignInRequest) {
			UserEntity user = ((UserInfoResponse2) response).getUser();
			// Stored before branching, because SelectRoleActivity reads the current user from
			// MMApplication to fill the role entity.
			storeUser(this, user, phone, password);
			if (user.getUserType() == 0) {
				// This screen is not finished here, so it stays below the role steps until
				// LoginActivity.finishIfRunning closes it.
				AppHelper.openActivity(this, SelectRoleActivity.class);
			} else {
				// A running main screen is refreshed instead of starting a second one.
				if (MainActivity.getInstance() != null) {
					MainActivity.getInstance().refreshFragments();
				} else {
					AppHelper.openMainActivity(this);
				}
				finish();
			}
		}
	}

	/**
	 * Makes a signed-in (or just registered) user current: the user id header, the phone that
	 * AccountSafetyActivity and PassWordActivity read back, and the first chat login. A user
	 * without a role is kept in memory only; the role registration saves the user it returns.
	 */
	static void storeUser(BaseActivity activity, UserEntity user, String phone, String password) {
		// The chat name comes from the uid, so a uid of 42 gives "mmuser_42"; loginChat below uses
		// that name.
		user.setChatName(String.format("mmuser_%s", user.getUid()));
		user.setAccount(phone);
		MMApplication.getInstance().setCurrentUser(user);
		if (user.getUserType() != 0) {
			AppHelper.saveUser(user);
		}
		// Added to the shared HTTP client, so later requests send this user's id as a header.
		HttpClientManager.getInstance(activity.getApplicationContext()).addHeader("user_id", user.getUid());
		PreferenceUtil.put("GuideInfo", "UserAccountKey", phone);
		// The chat login reuses the account password that was just sent to the server.
		MMApplication.getInstance().loginChat(user.getChatName(), password);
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
		return getString(R.string.login_page);
	}

	@Override
	public int getNetworkStatus() {
		return 0;
	}
}
