/*
 * Routes taps on the activity detail screen's buttons according to the owning screen's numeric
 * `status` field. Depending on the status, it opens enrollment detail or group chat, opens the
 * editor for this activity, cancels or submits enrollment, or publishes through the create screen.
 * It reads and writes the owning screen's fields directly, including the loaded `activity` entity
 * and `needRefreshList`.
 */
package com.tellania.activity.annouce;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.tellania.R;
import com.tellania.activity.account.LoginActivity;
import com.tellania.application.MMApplication;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;

class ActivityDetailClickListener implements View.OnClickListener {
    final ActivityDetailActivity activity;

    ActivityDetailClickListener(ActivityDetailActivity activityDetailActivity) {
        this.activity = activityDetailActivity;
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than detail_left_btn is treated as the right button.
        boolean isLeft = (v.getId() == R.id.detail_left_btn);
        switch (activity.status) {
            case 2:
                if (isLeft) {
                    AppHelper.openEnrollDetail(activity, activity.activity.getGroupId());
                } else {
                    String groupId = activity.activity.getGroupId();
                    String title = activity.activity.getTitle();
                    AppHelper.openGroupChat(activity, groupId, title, true);
                }
                break;
            case 3:
                Intent intent = new Intent(activity, CreateActivityActivity.class);
                intent.putExtra("ActivityIdKey", activity.activity.getAid());
                activity.startActivity(intent);
                break;
            case 6:
                // Marks the owning screen's list for refresh before starting the cancel call.
                activity.needRefreshList = true;
                activity.cancelEnroll();
                break;
            case 7:
                String groupId = activity.activity.getGroupId();
                String title = activity.activity.getTitle();
                AppHelper.openGroupChat(activity, groupId, title, true);
                break;
            case 8:
                activity.needRefreshList = true;
                // A null current user opens the login screen. User type 1 may enroll. Any other
                // type gets a toast and the detail screen closes.
                UserEntity userEntity = MMApplication.getInstance().getCurrentUser();
                if (userEntity != null) {
                    if (userEntity.getUserType() == 1) {
                        activity.enrollActivity();
                    } else {
                        Toast.makeText(activity, R.string.cant_enroll, Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                } else {
                    AppHelper.openActivity(activity, LoginActivity.class);
                }
                break;
            case 9:
                if (isLeft) {
                    activity.finish();
                } else {
                    // The loading indicator is shown first, then publishing goes through the
                    // static CreateActivityActivity instance, which must already exist.
                    activity.showLoading(R.string.publish_activity);
                    CreateActivityActivity.getInstance().submitActivity(true);
                }
                break;
            // Statuses not listed, and the left/right split for statuses 3, 6, 7 and 8, make both
            // buttons act the same or do nothing.
            default:
                break;
        }
    }
}
