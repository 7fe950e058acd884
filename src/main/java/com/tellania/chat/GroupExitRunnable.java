/*
 * Finishes the activity-detail, group-detail and chat screens when the open chat's id equals the
 * given group id, checked at run time; for any other id nothing happens.
 */
package com.tellania.chat;

import com.tellania.activity.annouce.ActivityDetailActivity;

class GroupExitRunnable implements Runnable
{
    final ChatActivity.ChatActivityHandle handle;
    private final String groupId;

    GroupExitRunnable(ChatActivity.ChatActivityHandle handle, String groupId)
    {
        this.handle = handle;
        this.groupId = groupId;
    }

    @Override
    public void run()
    {
        if (handle.chatActivity.chatId.equals(groupId))
        {
            ActivityDetailActivity.finishInstance();
            CustomGroupDetailActivity.finishInstance();
            handle.chatActivity.finish();
        }
    }
}
