/*
 * One-to-one chat screen; it differs from ChatActivity only in its page title.
 */
package com.tellania.chat;

import com.tellania.R;

/**
 * One-to-one chat, opened by AppHelper.openSingleChat.
 */
public class ChatSingActivity extends ChatActivity
{

    @Override
    public String getTitleText()
    {
        return getString(R.string.chat_sing_page);
    }
}
