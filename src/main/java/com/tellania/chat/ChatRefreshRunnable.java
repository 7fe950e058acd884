/*
 * Runnable that, when run, calls refresh on the chat activity's message adapter; it keeps only the
 * activity reference.
 */
package com.tellania.chat;

class ChatRefreshRunnable implements Runnable
{
    final ChatActivity activity;

    ChatRefreshRunnable(ChatActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.messageAdapter.refresh();
    }
}
