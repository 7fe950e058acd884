/*
 * Runs the chat service's group and conversation reload on a background thread, so the network
 * call stays off the main thread.
 */
package com.tellania.application;

import android.os.AsyncTask;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import net.ralrodex.frameworks.util.LogUtil;

/**
 * Refreshes the chat groups and conversations in the background, after the chat login and after
 * users were invited into a group.
 */
class LoadCommonTypesTask extends AsyncTask<Void, Void, Void> {
    final MMApplication app;

    LoadCommonTypesTask(MMApplication application) {
        app = application;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Groups are fetched from the server first, then the local groups and conversations
            // are loaded.
            EMGroupManager.getInstance().getGroupsFromServer();
            EMGroupManager.getInstance().loadAllGroups();
            EMChatManager.getInstance().loadAllConversations();
        } catch (Exception e) {
            LogUtil.log(e.getMessage());
        }
        return null;
    }
}
