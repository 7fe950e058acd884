/*
 * Registers a new account by phone, SMS code and password. The code button sends a SendSmsRequest
 * and starts a 30-second countdown on the button, driven by CaptchaCountdown through a Handler on
 * the main thread. The OK button checks the passwords and the code and posts an EnrollRequest. On
 * success LoginActivity.storeUser makes the new user current, and the screen hands over to role
 * selection and finishes.
 */
package com.tellania.activity.account;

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
import com.tellania.api.request.EnrollRequest;
import com.tellania.api.request.SendSmsRequest;
import com.tellania.api.response.UserInfoResponse;
import com.tellania.customview.HeaderView;
import com.tellania.dialog.MessageToast;
import com.tellania.photo.AppHelper;

import net.ralrodex.frameworks.http.AsyncHttpHandler;

/**
 * 手机号注册: phone, password and the SMS code. The new account has no role yet, so it goes on
 * to SelectRoleActivity.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText passwordEdit;
	private EditText password2Edit;
	private Button sendCodeButton;
	private String phone;
	private String password;
	/**
	 * Created on the first code request and reused afterwards; onDestroy removes its pending tick
	 * and sets it back to null.
	 */
	private Handler handler;
	/**
	 * Seconds left on the button, shared between onClick, which sets it, and CaptchaCountdown,
	 * which counts it down.
	 */
	private int countdown;
	private CaptchaCountdown countdownTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
	}

	@Override
	public void initViews() {
		HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
		headerView.setTitle(R.string.register);
		headerView.showBackButton();
		phoneEdit = (EditText) findViewById(R.id.account_edt);
		codeEdit = (EditText) findViewById(R.id.code_edt);
		passwordEdit = (EditText) findViewById(R.id.password_edt);
		password2Edit = (EditText) findViewById(R.id.password2_edt);
		sendCodeButton = (Button) findViewById(R.id.code_btn);
		sendCodeButton.setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The checks and the countdown follow PassWordActivity.
		phone = phoneEdit.getText().toString().replaceAll(" ", "");
		// This check runs before the switch, so a bad phone blocks both the code request and the
		// enrolment.
		if (TextUtils.isEmpty(phone) || phone.length() < 11) {
			Toast.makeText(this, R.string.right_phone, Toast.LENGTH_SHORT).show();
			return;
		}

		switch (v.getId()) {
		case R.id.code_btn: {
			SendSmsRequest request = new SendSmsRequest();
			request.setManager(this);
			CommonParams params = AppHelper.buildUserParams();
			params.putParam("phone", phone);
			getRequestManager().get(request.getUrl(), params, request);
			// The Handler and the task are built only once; a later code request reuses them.
			if (handler == null) {
				handler = new Handler();
				countdownTask = new CaptchaCountdown();
			}
			// Example: the first run, posted at once, shows 29; one more each second until it
			// shows 0 after 29 seconds, and the run after that, at 30 seconds, restores the
			// button.
			countdown = 30;
			// Disabled so the code cannot be requested again while the countdown runs.
			sendCodeButton.setEnabled(false);
			// The countdown starts as soon as the request is sent, whether or not the SMS request
			// succeeds.
			handler.post(countdownTask);
			break;
		}
		case R.id.ok: {
			password = passwordEdit.getText().toString();
			String password2 = password2Edit.getText().toString();
			String captcha = codeEdit.getText().toString();

			// The checks run in this order and stop at the first failure: empty, shorter than 6,
			// not matching the repeat, then a code that is not exactly 6 characters.
			if (password.equals("")) {
				Toast.makeText(this, R.string.passwd_ed_hint, Toast.LENGTH_SHORT).show();
				return;
			}
			if (password.length() < 6) {
				Toast.makeText(this, R.string.passwd_too_short, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!password.equals(password2)) {
				Toast.makeText(this, R.string.passwd_hint, Toast.LENGTH_SHORT).show();
				return;
			}
			if (captcha.length() != 6) {
				Toast.makeText(this, R.string.check_code, Toast.LENGTH_SHORT).show();
				return;
			}
			EnrollRequest request = new EnrollRequest();
			request.setManager(this);
			CommonParams params = AppHelper.buildUserParams();
			params.putParam("user.phone", phone);
			params.putParam("user.pw", password);
			params.putParam("user.check_code", captcha);
			getRequestManager().post(request.getUrl(), params, request);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onRequestSuccess(AsyncHttpHandler httpHandler, PagedResponse data) {
		super.onRequestSuccess(httpHandler, data);
		if (httpHandler instanceof SendSmsRequest) {
			MessageToast.showResource(R.string.send_code_success);
		} else if (httpHandler instanceof EnrollRequest) {
			// The phone and password are the ones held in fields from the clicks; storeUser keeps
			// a user of type 0 in memory only.
			LoginActivity.storeUser(this, ((UserInfoResponse) data).getUser(), phone, password);
			AppHelper.openActivity(this, SelectRoleActivity.class);
			// Unlike LoginActivity, this screen closes itself right after opening role selection.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Removes a queued tick so it never runs against a destroyed screen; the null also
			// stops the next code request from reusing the old Handler.
			handler.removeCallbacks(countdownTask);
			handler = null;
		}
	}

	/**
	 * One tick per second on the main thread; it stops by not reposting at 0.
	 */
	class CaptchaCountdown implements Runnable {
		@Override
		public void run() {
			if (countdown == 0) {
				sendCodeButton.setText(R.string.send_code);
				sendCodeButton.setEnabled(true);
				// Removing callbacks here also drops any second tick that was still queued.
				handler.removeCallbacks(countdownTask);
			} else {
				countdown--;
				String content = String.format("%d%s", countdown,
						getString(R.string.time_unit));
				sendCodeButton.setText(content);
				// Reposts itself after 1000 ms; this repost is the only thing that keeps the
				// countdown going.
				handler.postDelayed(countdownTask, 1000l);
			}
		}
	}

	@Override
	public String getTitleText() {
		return getString(R.string.register_page);
	}

	@Override
	public int getNetworkStatus() {
		return 0;
	}
}
