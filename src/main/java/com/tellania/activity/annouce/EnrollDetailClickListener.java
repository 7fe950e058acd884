/*
 * Drives the two buttons of the enrollment detail screen. The first left tap switches into
 * selection mode: rows become selectable, the button is relabelled, the header shows cancel, and
 * the right button layout hides. The next left tap sends the invitations. The right button opens
 * the group chat for `detailId` and closes the screen.
 */
package com.tellania.activity.annouce;

import android.view.View;
import android.widget.Button;

import com.tellania.R;
import com.tellania.chat.ChatGroupActivity;
import com.tellania.photo.AppHelper;

class EnrollDetailClickListener implements View.OnClickListener {
    final EnrollDetailActivity activity;

    EnrollDetailClickListener(EnrollDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_btn) {
            if (activity.selectMode) {
                activity.invite();
            } else {
                activity.selectMode = true;
                activity.adapter.setSelectable(activity.selectMode);
                activity.adapter.notifyDataSetChanged();
                Button btn = (Button) activity.findViewById(R.id.left_btn);
                btn.setText(R.string.invitation_done);
                activity.headerView.setRightText(R.string.cancel);
                activity.rightButtonLayout.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.right_btn) {
            // An already running group chat screen is finished only when invitations were sent,
            // before a new one is opened for this group.
            if (ChatGroupActivity.instance != null && activity.invited) {
                ChatGroupActivity.instance.finish();
            }
            AppHelper.openGroupChat(activity, activity.detailId, activity.activityTitle, true);
            activity.finish();
        }
    }
}
