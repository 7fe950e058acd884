/*
 * Runnable that, when run, calls load on the chat activity's message adapter; it keeps only the
 * activity reference.
 */
package com.tellania.chat;

class ChatLoadRunnable implements Runnable
{
    final ChatActivity activity;

    ChatLoadRunnable(ChatActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.messageAdapter.load();
    }
}
