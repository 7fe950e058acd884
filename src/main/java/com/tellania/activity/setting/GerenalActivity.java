/*
 * Shows and flips the chat SDK's sound and vibration notification options. initViews reads both
 * values from EMChatManager's chat options to pick each button's drawable. Each toggle method
 * inverts one option and repaints only its own button. The SDK options object holds the state, and
 * the buttons keep no flag of their own.
 */
package com.tellania.activity.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.customview.HeaderView;

import net.ralrodex.frameworks.util.LogUtil;

/**
 * 通用设置
 */
@SuppressLint("NewApi")
public class GerenalActivity extends BaseActivity {

	private Button soundButton;
	private Button vibrateButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gerenal);
	}

	@Override
	public void initViews() {
		HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
		headerView.setTitle(R.string.gerenal);
		headerView.showBackButton();

		soundButton = (Button) findViewById(R.id.sound);
		vibrateButton = (Button) findViewById(R.id.vib);

		// 初始化按钮状态
		EMChatOptions chatOption = EMChatManager.getInstance()
				.getChatOptions();

		// set_open marks an enabled option and set_off a disabled one. The toggle methods repaint
		// with the same mapping.
		if (chatOption.getNoticedBySound()) {
			soundButton.setBackgroundResource(R.drawable.set_open);
		}

		else {
			soundButton.setBackgroundResource(R.drawable.set_off);
		}

		if (chatOption.getNoticedByVibrate()) {
			vibrateButton.setBackgroundResource(R.drawable.set_open);
		} else {
			vibrateButton.setBackgroundResource(R.drawable.set_off);
		}
	}

	// 设置声音提示开关
	private void toggleSound() {
		// Reads the current value, writes its inverse, then repaints from the new value; for
		// example, sound on becomes off and the button shows set_off. If reading or writing the
		// option throws, the message is logged and the button keeps its drawable.
		try {
			EMChatOptions mChatOption = EMChatManager.getInstance()
					.getChatOptions();
			boolean isOpen = mChatOption.getNoticedBySound();
			boolean toggle = !isOpen;
			mChatOption.setNoticeBySound(toggle);

			if (toggle) {
				soundButton.setBackgroundResource(R.drawable.set_open);
			} else {
				soundButton.setBackgroundResource(R.drawable.set_off);
			}
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}
	}

	// 设置震动提示开关
	private void toggleVibrate() {
		// Same inverse-and-repaint steps as toggleSound, applied to the vibration option and
		// vibrateButton.
		try {
			EMChatOptions mChatOption = EMChatManager.getInstance()
					.getChatOptions();
			boolean isOpen = mChatOption.getNoticedByVibrate();
			boolean toggle = !isOpen;
			mChatOption.setNoticedByVibrate(toggle);
			if (toggle) {
				vibrateButton.setBackgroundResource(R.drawable.set_open);
			} else {
				vibrateButton.setBackgroundResource(R.drawable.set_off);
			}
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}
	}

	/**
	 * Not registered as a listener in this class. It dispatches on view id and ignores any id
	 * other than sound and vib.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.sound) {
			toggleSound();
		} else if (v.getId() == R.id.vib) {
			toggleVibrate();
		}
	}

	@Override
	public String getTitleText() {
		return getString(R.string.gerenal_page);
	}

	@Override
	public int getNetworkStatus() {
		return 0;
	}

}
