/*
 * Group chat screen: a ChatActivity that supplies its own title and keeps itself in the static
 * instance field while it is alive.
 */
package com.tellania.chat;

import android.os.Bundle;

import com.tellania.R;

/**
 * Group chat of an activity, opened by AppHelper.openGroupChat; instance is the open one, or null.
 */
public class ChatGroupActivity extends ChatActivity
{

    public static ChatGroupActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so that instance already points at this screen while the
        // parent's onCreate runs.
        instance = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cleared only if no newer group chat screen has taken the field, so destroying an older
        // screen never erases a newer one's reference.
        if (instance == this)
        {
            instance = null;
        }
    }

    @Override
    public String getTitleText()
    {
        return getString(R.string.chat_group_page);
    }
}
