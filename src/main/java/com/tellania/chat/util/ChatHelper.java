/*
 * Registers one message listener with the chat service so that every received message asks the
 * Mine tab to refresh its unread count.
 */
package com.tellania.chat.util;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.tellania.activity.MineFragment;

/**
 * Sets up the chat service once for the application: every new message refreshes the unread
 * badge of the Mine tab when it is alive.
 */
public class ChatHelper implements EMMessageListener
{

    public ChatHelper()
    {
    }

    public void init(Context context)
    {
        // The context argument is not used.
        EMChatManager.getInstance().addMessageListener(this);
    }

    @Override
    public void onMessageReceived(EMMessage message)
    {
        MineFragment.refreshUnreadIfAlive();
    }
}
