/*
 * Decides what a tap on the talk button does, based on login state, whose profile is shown and
 * whether chat is allowed. The checks run in order: with no current user it opens login; on the
 * user's own profile it hides the bottom bar; with chat not allowed and no request yet, it starts
 * one chat-user request. A running request shows the chat_net_error toast, allowed chat opens a
 * single chat, and otherwise the activity's chatMessage is shown in a dialog.
 */
package com.tellania.activity.model;

import android.view.View;

import com.tellania.R;
import com.tellania.activity.account.LoginActivity;
import com.tellania.application.MMApplication;
import com.tellania.dialog.MessageDialog;
import com.tellania.dialog.MessageToast;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;

/**
 * 点击聊天按钮
 */
class TalkButtonClickListener implements View.OnClickListener {

	final ModelHomeActivity activity;

	TalkButtonClickListener(ModelHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.talk_btn:
			if (MMApplication.getInstance().getCurrentUser() == null) {
				AppHelper.openActivity(activity,
						LoginActivity.class);
			} else if (MMApplication.getInstance()
							.getCurrentUser().getUid()
							.equals(activity.userId)) {
				// 自己不需要聊天
				activity.findViewById(R.id.bottom_layout)
						.setVisibility(View.GONE);
			} else if (!activity.canChat &&
					activity.followRequest == null) {
				// 需要请求一次
				activity.followRequest =
						activity.requestChatUser(activity.userId);
				// Once the request is stored in followRequest, later taps skip this branch while
				// the field is set. The toast appears right away, in the same tap that starts the
				// request.
				MessageToast.showResource(
						R.string.chat_net_error);
			} else if ((activity.followRequest != null)
					&& activity.followRequest.isRunning()) {
				// 请求网络中
				MessageToast.showResource(
						R.string.chat_net_error);
			} else if (activity.canChat) {
				// 开始聊天
				UserEntity user = new UserEntity();
				user.setUid(activity.userId);

				if (activity.userType == 2) {
					user.setUserType(2);
					// Cameraman chat names are built from the user id, so id 42 gives mmuser_42.
					// Models instead use the chat name stored in modelInfo.
					user.setChatName(String.format("mmuser_%s",
							activity.userId));
					user.setAvatar(activity
							.cameraManInfo.getAvatar());
					user.setName(activity
							.cameraManInfo.getName());
				} else {
					user.setUserType(1);
					user.setChatName(activity
							.modelInfo.getChatName());
					user.setAvatar(activity
							.modelInfo.getAvatar());
					user.setName(activity
							.modelInfo.getName());
				}

				AppHelper.openSingleChat(activity,
						user.getChatName(),
						user.getName(), user);

			} else {
				// 不允许聊天
				MessageDialog.show2(
						ModelHomeActivity.instance,
						activity.chatMessage);
			}
			break;

		default:
			break;
		}
	}

}
