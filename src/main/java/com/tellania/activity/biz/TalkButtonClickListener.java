/*
 * Handles the talk button on the business home page. A logged-out user is sent to login, and the
 * page owner has the bottom bar hidden. Anyone else goes through a small state machine on canChat
 * and targetUser: a first press starts a chat-user request, presses while it runs show a network
 * error, and a press after success opens a single chat.
 */
package com.tellania.activity.biz;

import android.view.View;

import com.tellania.R;
import com.tellania.activity.account.LoginActivity;
import com.tellania.application.MMApplication;
import com.tellania.dialog.MessageDialog;
import com.tellania.dialog.MessageToast;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;

class TalkButtonClickListener implements View.OnClickListener {

	final BizHomeActivity activity;
	
	TalkButtonClickListener(BizHomeActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.talk_btn) {
			if (MMApplication.getInstance().getCurrentUser() == null) {
				AppHelper.openActivity(activity, LoginActivity.class);
			} else {
				if (MMApplication.getInstance().getCurrentUser()
						.getUid().equals(activity.userId)) {
					activity.findViewById(R.id.bottom_layout)
							.setVisibility(View.GONE);
				} else {
					// First press while chat is not allowed and no request exists: starts
					// requestChatUser, keeps the returned task in targetUser and shows
					// chat_net_error.
					if((!activity.canChat)&&(null == activity.targetUser)){
						activity.targetUser = activity
								.requestChatUser(activity.userId);
						MessageToast.showResource(R.string.chat_net_error);
					}else if((null != activity.targetUser)&&(activity.targetUser.isRunning())) {
						MessageToast.showResource(R.string.chat_net_error);
					}else if(activity.canChat){
						// Builds the chat partner as user type 3 with chat name "mmuser_" plus the
						// id, e.g. userId "42" gives "mmuser_42". Its name and avatar come from
						// the business entity.
						UserEntity user = new UserEntity();
						user.setUid(activity.userId);
						user.setUserType(3);
						user.setChatName(String.format("mmuser_%s", activity.userId));
						user.setAvatar(activity.bizEntity
								.getAvatar());
						user.setName(activity.bizEntity
								.getName());
						AppHelper.openSingleChat(
								activity,user.getChatName(),
								user.getName(),user);
					}else{
						// Reached when a targetUser exists and is not running but canChat is still
						// false. The dialog uses the static BizHomeActivity.instance and the
						// activity's chatId.
						MessageDialog.show2(BizHomeActivity.instance, activity.chatId);
					}
				}
			}
		} 
	}
}
