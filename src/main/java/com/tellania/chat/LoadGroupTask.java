/*
 * Refreshes group and conversation data from the chat server in the background, then opens the
 * group detail screen for the current chat. The background step stores the looked-up group in the
 * activity's group field, and the post step opens the detail screen only if that group is
 * non-null.
 */
package com.tellania.chat;

import android.content.Intent;
import android.os.AsyncTask;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import net.ralrodex.frameworks.util.LogUtil;

class LoadGroupTask extends AsyncTask<Void, Void, Void>
{
    final ChatActivity activity;

    LoadGroupTask(ChatActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            // The server fetch runs first, then local loading, then the lookup by chatId; if any
            // step throws, later steps are skipped and group keeps its prior value.
            EMGroupManager.getInstance().getGroupsFromServer();
            EMGroupManager.getInstance().loadAllGroups();
            EMChatManager.getInstance().loadAllConversations();
            activity.group = EMGroupManager.getInstance().getGroup(activity.chatId);
        } catch (Exception e)
        {
            LogUtil.log(e.getMessage());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        Intent intent;
        if (activity.group != null)
        {
            intent = new Intent(activity, CustomGroupDetailActivity.class);
            // The chat id is passed under "groupId", since the same id was used for the group
            // lookup above.
            intent.putExtra("groupId", activity.chatId);
            activity.startActivity(intent);
        }
    }
}
