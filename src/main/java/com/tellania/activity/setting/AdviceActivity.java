/*
 * Collects feedback text and posts it to the server as a complaint from the current user. onClick
 * checks the text, submitAdvice builds the parameters and sends the request through the request
 * manager, and onRequestSuccess closes the page once the complaint succeeds.
 */
package com.tellania.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.ComplaintRequest;
import com.tellania.application.MMApplication;
import com.tellania.customview.HeaderView;
import com.tellania.photo.AppHelper;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.util.StringUtil;

/**
 * 意见和建议
 */
public class AdviceActivity extends BaseActivity {

	private Button submitButton;
	private EditText contentInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_advice);
	}

	@Override
	public void initViews() {
		HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
		headerView.setTitle(R.string.give_advice);
		headerView.showBackButton();
		submitButton = (Button) findViewById(R.id.bt_advice);
		contentInput = (EditText) findViewById(R.id.advice_content);
	}

	/**
	 * onClick is public but this class does not register it as a listener. Text that
	 * StringUtil.isNotEmpty rejects shows the advice_error toast and sends nothing.
	 */
	public void onClick(View v) {
		String content = contentInput.getText().toString();
		if (StringUtil.isNotEmpty(content)) {
			submitAdvice(content);
		} else {
			showToast(R.string.advice_error);
		}

	}

	private void submitAdvice(String content) {

		ComplaintRequest request = new ComplaintRequest();
		request.setManager(this);
		// Starts from the shared user parameters and adds the two complaint fields, keyed
		// complaint.user_id and complaint.content.
		CommonParams params = AppHelper.buildUserParams();
		params.putParam("complaint.user_id", MMApplication.getInstance()
				.getCurrentUser().getUid());
		params.putParam("complaint.content", content);
		// Returns at once. The result comes back through onRequestSuccess, which toasts and closes
		// the page.
		this.getRequestManager().post(request.getUrl(), params, request);
	}

	@Override
	protected void onRequestSuccess(AsyncHttpHandler httpHandler,
			PagedResponse data) {
		super.onRequestSuccess(httpHandler, data);

		// The base class sees every result first. Only a ComplaintRequest result toasts and closes
		// the page, so any other request leaves it open.
		if (httpHandler instanceof ComplaintRequest) {

			// Uses the application context, so the toast does not depend on this activity, which
			// is finished right after.
			Toast.makeText(getApplicationContext(), R.string.advice_sucess,
					Toast.LENGTH_SHORT).show();

			this.finish();
		}
	}

	@Override
	public String getTitleText() {
		return this.getString(R.string.advice_page);
	}

	@Override
	public int getNetworkStatus() {
		return 0;
	}

}
