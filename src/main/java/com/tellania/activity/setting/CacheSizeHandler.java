/*
 * Turns the computed cache size into UI: for any message it writes SettingActivity.cacheSize with
 * an "M" suffix into the label. It then makes the clean-cache row clickable, with the activity as
 * its listener.
 */
package com.tellania.activity.setting;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.tellania.R;

class CacheSizeHandler extends Handler {
	final SettingActivity activity;
	private final TextView sizeText;

	CacheSizeHandler(SettingActivity activity, TextView sizeText) {
		this.activity = activity;
		this.sizeText = sizeText;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		sizeText.setText(new StringBuilder().append(activity.cacheSize).append("M").toString());
		// Because the listener is only attached here, cache clearing stays unavailable until the
		// first size result has arrived.
		activity.findViewById(R.id.clean_cache).setOnClickListener(activity);
	}
}
