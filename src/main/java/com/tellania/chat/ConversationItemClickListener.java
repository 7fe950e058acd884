/*
 * Opens the chat for a tapped row in the conversation history list. The row's conversation is read
 * from the activity's adapter by position. Group conversations open a group chat titled by the
 * group's nickname, and single conversations open a one-to-one chat keyed by the user name.
 */
package com.tellania.chat;

import android.view.View;
import android.widget.AdapterView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.tellania.photo.AppHelper;

import net.ralrodex.frameworks.util.StringUtil;

class ConversationItemClickListener implements AdapterView.OnItemClickListener
{
    final ChatAllHistoryActivity activity;

    ConversationItemClickListener(ChatAllHistoryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        EMConversation conversation = (EMConversation) activity.adapter.getItem(position);
        String username = conversation.getUserName();
        if (conversation.isGroup())
        {
            // For a group conversation, the conversation's user name serves as the group id, both
            // for this lookup and for opening the chat.
            EMGroup group = EMGroupManager.getInstance().getGroup(username);
            String groupName;

            // Falls back to the id as the title when the group is not found locally or its
            // nickname is empty; e.g. id "123" with no nick gives the title "123".
            if (group != null && StringUtil.isNotEmpty(group.getNick()))
            {
                groupName = group.getNick();
            } else
            {
                groupName = username;
            }

            AppHelper.openGroupChat(activity, username, groupName, true);
        } else
        {
            // Single chats pass the user name as both id and title, with no user details.
            AppHelper.openSingleChat(activity, username, username, null);
        }
    }
}
