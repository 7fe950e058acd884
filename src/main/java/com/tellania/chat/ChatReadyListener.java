/*
 * Confirm-dialog listener that forwards a confirm to the chat activity's onDialogConfirm, while
 * cancelling the dialog does nothing at all.
 */
package com.tellania.chat;

import com.tellania.dialog.ConfirmDialog;

class ChatReadyListener implements ConfirmDialog.ConfirmListener
{
    final ChatActivity activity;

    ChatReadyListener(ChatActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onConfirm(ConfirmDialog dialog)
    {
        activity.onDialogConfirm();
    }

    @Override
    public void onCancel(ConfirmDialog dialog)
    {

    }
}
