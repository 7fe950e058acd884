// Stand-in for the chat SDK's group-change listener: the current user's group was dissolved by
// its owner (onGroupDestroy) or the user is out of it (onUserRemoved). Called on the thread that
// made the change.
package com.easemob.chat;

/**
 * The real listener declares more callbacks, such as for invitations and join requests.
 */
public interface GroupChangeListener {
    void onGroupDestroy(String groupId, String groupName);

    void onUserRemoved(String groupId, String groupName);
}
