/*
 * Routes clicks on the personal page to other screens by view id: activities, login, chat history
 * and collections. One listener instance serves all these views, so a new clickable view needs its
 * own case here. Ids without a case are ignored.
 */
package com.tellania.activity;

import android.view.View;

import com.tellania.R;
import com.tellania.activity.account.LoginActivity;
import com.tellania.activity.annouce.MyActivityActivity;
import com.tellania.chat.ChatAllHistoryActivity;
import com.tellania.photo.AppHelper;

class MineClickListener implements View.OnClickListener {

    final MineFragment fragment;

    MineClickListener(final MineFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.my_activity_layout:
                //我的活动
                AppHelper.openActivity(this.fragment.activity, MyActivityActivity.class);
                break;
            // The quick login button opens the login screen with no check of the current login
            // state.
            case R.id.speed_login_btn:
                AppHelper.openActivity(this.fragment.activity, LoginActivity.class);
                break;

            // The message entry opens the full chat history list.
            case R.id.my_message_layout:
                AppHelper.openActivity(this.fragment.activity, ChatAllHistoryActivity.class);
                break;

            case R.id.my_collection_layout:
                //收藏
                AppHelper.openActivity(this.fragment.activity, CollectionActivity.class);
                break;
        }
    }
}
