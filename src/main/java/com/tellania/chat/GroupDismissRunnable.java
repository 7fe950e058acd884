/*
 * Finishes the activity-detail, group-detail and chat screens, but only when the open chat's id
 * equals the given group id; for any other id nothing happens.
 */
package com.tellania.chat;

import com.tellania.activity.annouce.ActivityDetailActivity;

class GroupDismissRunnable implements Runnable
{
    final ChatActivity.ChatActivityHandle handle;
    private final String groupId;

    GroupDismissRunnable(ChatActivity.ChatActivityHandle handle, String groupId)
    {
        this.handle = handle;
        this.groupId = groupId;
    }

    @Override
    public void run()
    {
        // chatId is read when the runnable runs, not when it is built, so the comparison uses the
        // chat open at that moment.
        if (handle.chatActivity.chatId.equals(groupId))
        {
            ActivityDetailActivity.finishInstance();
            CustomGroupDetailActivity.finishInstance();
            handle.chatActivity.finish();
        }
    }
}
