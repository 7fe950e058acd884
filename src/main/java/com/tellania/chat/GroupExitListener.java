/*
 * Confirm-dialog listener for the group detail screen: confirming calls the activity's exitGroup,
 * while cancelling leaves the group and the screen untouched.
 */
package com.tellania.chat;

import com.tellania.dialog.ConfirmDialog;

class GroupExitListener implements ConfirmDialog.ConfirmListener
{
    final CustomGroupDetailActivity activity;

    GroupExitListener(CustomGroupDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onConfirm(ConfirmDialog dialog)
    {
        activity.exitGroup();
    }

    @Override
    public void onCancel(ConfirmDialog dialog)
    {

    }
}
