/*
 * Serves two flows: changing the password for a signed-in user, and resetting it when
 * getCurrentUser() returns null, as decided in initViews. Both buttons share onClick, which first
 * checks the phone number. Send-code requests an SMS code and starts a 30-second countdown on the
 * send button. OK validates the new password and code, then posts the update. onRequestSuccess
 * reacts by request type, and onDestroy stops the countdown that handler and CaptchaCountdown run
 * through the shared countdown field.
 */
package com.tellania.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.SendSmsRequest;
import com.tellania.api.request.UpdatePasswordRequest;
import com.tellania.application.MMApplication;
import com.tellania.customview.HeaderView;
import com.tellania.dialog.MessageToast;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.util.PreferenceUtil;

/**
 * 密码管理修改服用
 */
public class PassWordActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set once in initViews, it chooses what happens after a successful password update.
	 */
	private boolean isLoggedIn = false;
	private HeaderView headerView;
	private EditText phoneEdit;
	private EditText captchaEdit;
	private EditText newPasswordEdit;
	private EditText passwordEdit;
	private Button sendCodeButton;
	private Button okButton;
	private String phone;
	private UserEntity user;
	/**
	 * Created on the first code request and reused afterwards, together with countdownTask.
	 */
	private Handler handler;
	/**
	 * Seconds left before the send button is enabled again. Each code request sets it to 30, and
	 * each tick lowers it by one.
	 */
	private int countdown;
	private CaptchaCountdown countdownTask;

	@Override
	public void initViews() {
		user = MMApplication.getInstance().getCurrentUser();
		headerView = (HeaderView) findViewById(R.id.headerView);
		headerView.showBackButton();
		phoneEdit = (EditText) findViewById(R.id.phone_number);
		captchaEdit = (EditText) findViewById(R.id.captcha);
		newPasswordEdit = (EditText) findViewById(R.id.new_passwd);
		passwordEdit = (EditText) findViewById(R.id.passwd);
		sendCodeButton = (Button) findViewById(R.id.send_CAPTCHA);
		okButton = (Button) findViewById(R.id.ok);
		sendCodeButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		if (user == null) {
			isLoggedIn = false;
			headerView.setTitle(R.string.forget_passwd);
		} else {
			isLoggedIn = true;
			// The phone is prefilled from saved preferences, not from the user object.
			phoneEdit.setText(PreferenceUtil.getString("GuideInfo",
					"UserAccountKey"));
			headerView.setTitle(R.string.change_password);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_passwd_manager);
	}

	@Override
	public void onClick(View v) {
		// Spaces are stripped first, so "123 4567 8901" counts as 11 characters. Empty input or
		// fewer than 11 characters stops both actions with the right_phone toast.
		phone = phoneEdit.getText().toString().replaceAll(" ", "");
		if (TextUtils.isEmpty(phone) || phone.length() < 11) {
			Toast.makeText(this, R.string.right_phone, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		switch (v.getId()) {
		case R.id.send_CAPTCHA: {
			SendSmsRequest request = new SendSmsRequest();
			request.setManager(this);
			CommonParams params = AppHelper.buildUserParams();
			params.putParam("phone", phone);
			// Sent with GET and not awaited, so the countdown starts whether or not the SMS
			// request later succeeds.
			this.getRequestManager().get(request.getUrl(), params, request);
			if (handler == null) {
				handler = new Handler();
				countdownTask = new CaptchaCountdown();
			}
			countdown = 30;
			// Stays disabled until CaptchaCountdown finds the count at 0.
			sendCodeButton.setEnabled(false);
			handler.post(countdownTask);
			break;
		}
		case R.id.ok: {
			String newPassword = newPasswordEdit.getText().toString();
			String passwd = passwordEdit.getText().toString();
			String captcha = captchaEdit.getText().toString();

			// The checks stop at the first failure: non-empty, at least 6 characters, equal to the
			// confirmation field, and a code of exactly 6 characters. For example, "abc12" fails
			// on length before the fields are compared.
			if (newPassword == null || newPassword.equals("")) {
				Toast.makeText(this, R.string.passwd_ed_hint,
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (newPassword.length() < 6) {
				Toast.makeText(this, R.string.passwd_too_short,
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (!newPassword.equals(passwd)) {
				Toast.makeText(this, R.string.passwd_hint, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (captcha == null || captcha.length() != 6) {
				Toast.makeText(this, R.string.check_code, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			UpdatePasswordRequest request = new UpdatePasswordRequest();
			request.setManager(this);
			CommonParams params = AppHelper.buildUserParams();
			// The phone, new password and code are posted under the user.phone, user.pw and
			// user.check_code keys.
			params.putParam("user.phone", phone);
			params.putParam("user.pw", newPassword);
			params.putParam("user.check_code", captcha);
			this.getRequestManager().post(request.getUrl(), params, request);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending tick, so CaptchaCountdown cannot touch the button after the page is
		// destroyed.
		if (handler != null) {
			handler.removeCallbacks(countdownTask);
			handler = null;
		}
	}

	@Override
	protected void onRequestSuccess(AsyncHttpHandler httpHandler,
			PagedResponse data) {
		super.onRequestSuccess(httpHandler, data);
		if (httpHandler instanceof SendSmsRequest) {
			MessageToast.showResource(R.string.send_code_success);
		} else if (httpHandler instanceof UpdatePasswordRequest) {
			// After a change while signed in, the settings page is closed through its static
			// reference and logout(false) runs. In the reset flow only this page closes.
			if (isLoggedIn) {
				MessageToast
						.showMessage(String.format("%s!%s",
								getString(R.string.pass_ok),
								getString(R.string.again_log)));
				SettingActivity.finishSettingPage();
				this.logout(false);
			} else {
				MessageToast.showResource(R.string.pass_ok);
				finish();
			}
		}
	}

	/**
	 * Ticks once per second on handler. The first run is posted directly and moves 30 to 29,
	 * showing "29" plus the time unit. Later runs count down to "0". A run that finds 0 restores
	 * the label, enables the button and posts nothing more.
	 */
	class CaptchaCountdown implements Runnable {
		@Override
		public void run() {
			if (countdown == 0) {
				sendCodeButton.setText(R.string.send_code);
				sendCodeButton.setEnabled(true);
				handler.removeCallbacks(countdownTask);
			} else {
				countdown--;
				String content = String.format("%d%s", countdown,
						getString(R.string.time_unit));
				sendCodeButton.setText(content);
				handler.postDelayed(countdownTask, 1000l);
			}
		}
	}

	@Override
	public String getTitleText() {

		return getString(R.string.password_page);
	}

	@Override
	public int getNetworkStatus() {
		return 0;
	}
}
