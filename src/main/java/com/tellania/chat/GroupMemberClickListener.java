/*
 * Routes a tap on a group member to a matching screen. The member is taken from the activity's
 * member list by position and dispatched on user type: types 1 and 2 open the model home screen,
 * type 3 opens the business home screen, and otherwise a uid of "-1" opens the group's enrollment
 * detail. The signed-in user is loaded into the application on demand before its uid is compared,
 * so tapping one's own entry opens the home screen without member extras.
 */
package com.tellania.chat;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.tellania.activity.biz.BizHomeActivity;
import com.tellania.activity.model.ModelHomeActivity;
import com.tellania.application.MMApplication;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;

class GroupMemberClickListener implements AdapterView.OnItemClickListener
{
    final CustomGroupDetailActivity activity;

    GroupMemberClickListener(CustomGroupDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        UserEntity selectedUser = (UserEntity) activity.members.get(position);
        Intent intent;

        if (selectedUser.getUserType() == 2 ||
                selectedUser.getUserType() == 1)
        {
            // The application's current user can be null here, so it is loaded and stored first;
            // the uid comparison below needs it.
            if (MMApplication.getInstance().getCurrentUser() == null)
            {
                UserEntity currentUser = AppHelper.loadCurrentUser();
                MMApplication.getInstance().setCurrentUser(currentUser);
            }
            // Tapping one's own entry opens the home screen with no extras; any other member's uid
            // and type are passed as userIDKey and userTypeKey.
            if (MMApplication.getInstance().getCurrentUser().getUid().equals(selectedUser.getUid()))
            {
                AppHelper.openActivity(CustomGroupDetailActivity.instance, ModelHomeActivity.class);
            } else
            {
                // 以一个用户的身份进入对应的模特主页
                intent = new Intent(CustomGroupDetailActivity.instance, ModelHomeActivity.class);
                intent.putExtra("userIDKey", selectedUser.getUid());
                intent.putExtra("userTypeKey", selectedUser.getUserType());
                activity.startActivity(intent);
            }
        } else if (selectedUser.getUserType() == 3)
        {
            // business
            if (MMApplication.getInstance().getCurrentUser() == null)
            {
                UserEntity currentUser = AppHelper.loadCurrentUser();
                MMApplication.getInstance().setCurrentUser(currentUser);
            }
            if (MMApplication.getInstance().getCurrentUser().getUid().equals(selectedUser.getUid()))
            {
                // 如果是current user，以商家的身份进入，而非一个普通用户
                AppHelper.openActivity(CustomGroupDetailActivity.instance, BizHomeActivity.class);
            } else
            {
                // Unlike the model branch, only the member's uid is passed here, not the user
                // type.
                intent = new Intent(CustomGroupDetailActivity.instance, BizHomeActivity.class);
                intent.putExtra("userIDKey", selectedUser.getUid());
                activity.startActivity(intent);
            }

        } else if (selectedUser.getUid().equals("-1"))
        {
            AppHelper.openEnrollDetail(activity, activity.group.getGroupId());
        }
    }
}
