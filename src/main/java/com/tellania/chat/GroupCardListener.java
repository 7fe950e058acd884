/*
 * On confirm, opens the model card preview screen with the boolean extra "GroupModelCardKey" set
 * to true; cancel does nothing.
 */
package com.tellania.chat;

import android.content.Intent;

import com.tellania.activity.annouce.ModelCardPreActivity;
import com.tellania.dialog.ConfirmDialog;

class GroupCardListener implements ConfirmDialog.ConfirmListener
{
    final CustomGroupDetailActivity activity;

    GroupCardListener(CustomGroupDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onConfirm(ConfirmDialog dialog)
    {
        // The intent's context is the static CustomGroupDetailActivity.instance, while the start
        // goes through the held activity, so both must refer to a live activity.
        Intent intent = new Intent(CustomGroupDetailActivity.instance, ModelCardPreActivity.class);
        intent.putExtra("GroupModelCardKey", true);
        activity.startActivity(intent);
    }

    @Override
    public void onCancel(ConfirmDialog dialog)
    {

    }
}
