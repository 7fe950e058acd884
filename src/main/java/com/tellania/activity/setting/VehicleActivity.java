/*
 * Shows a page of HTML-formatted text and a phone number, and starts a call to that number when
 * onClick runs. It registers itself as the header listener; its left and right header callbacks do
 * nothing.
 */
package com.tellania.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.customview.HeaderView;

public class VehicleActivity extends BaseActivity implements HeaderView.HeaderListener {

	private TextView phoneText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.throw_phone);
	}

	@Override
	public void initViews() {
		phoneText = (TextView) findViewById(R.id.phone);
		HeaderView mHeaderView = (HeaderView) this.findViewById(R.id.headerView);
		mHeaderView.setTitle(R.string.z_title);
		mHeaderView.showBackButton();
		mHeaderView.setHeaderListener(this);

		TextView txtContent = (TextView) findViewById(R.id.content);
		// Html.fromHtml turns the markup in the string resource into styled text.
		txtContent.setText(Html.fromHtml(getResources().getString(R.string.z_content)));
	}

	@Override
	public void onLeftClick() {
		
	}

	/**
	 * Builds a tel: URI from the label's current text, so "123" becomes "tel:123". It starts an
	 * ACTION_CALL intent, which places the call directly and needs Android's CALL_PHONE
	 * permission.
	 */
	public void onClick(View view) {
		Intent localIntent = new Intent("android.intent.action.CALL", Uri.parse(new StringBuilder("tel:").
				append(this.phoneText.getText().toString()).toString()));
		startActivity(localIntent);
	}

	@Override
	public String getTitleText() {
		return this.getString(R.string.vehicle_page);
	}

	@Override
	public int getNetworkStatus() {
		return 0;
	}

	@Override
	public void onRightClick() {
		
	}

}
