/*
 * Confirm-dialog listener whose confirm calls refreshGroup on the group detail activity; cancel
 * does nothing, so the group stays as it is.
 */
package com.tellania.chat;

import com.tellania.dialog.ConfirmDialog;

class GroupRefreshListener implements ConfirmDialog.ConfirmListener
{
    final CustomGroupDetailActivity activity;

    GroupRefreshListener(CustomGroupDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onConfirm(ConfirmDialog dialog)
    {
        activity.refreshGroup();
    }

    @Override
    public void onCancel(ConfirmDialog dialog)
    {

    }
}
