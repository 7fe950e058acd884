// Stand-in for the chat SDK's group manager, over the groups EMChatManager keeps for the
// logged-in account. The backend stand-in puts the publisher and each invited model in the
// announcement's group (EMChatManager.joinGroup); the group chat screen also registers the group
// (the announcement's easemob_action_group id and title) with createOrUpdateLocalGroup when it
// opens, and the group detail screen adds the owner and members it reads from
// action/getDiscussionGroupList. getGroupsFromServer answers from those groups. Leaving a group
// drops it and its conversation, dissolving drops them for every account; both tell the
// group-change listeners.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();
    private final CopyOnWriteArrayList<GroupChangeListener> listeners = new CopyOnWriteArrayList<GroupChangeListener>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** The group, or null when the account does not know it. */
    public EMGroup getGroup(String groupId) {
        return EMChatManager.getInstance().account().groups.get(groupId);
    }

    public List<EMGroup> getAllGroups() {
        return new ArrayList<EMGroup>(EMChatManager.getInstance().account().groups.values());
    }

    /** The groups this account is in (the chat service is in this process). */
    public List<EMGroup> getGroupsFromServer() {
        // This never blocks or throws, while the SDK's getGroupsFromServer asks the server and
        // throws EaseMobException on failure.
        return getAllGroups();
    }

    /** Groups live in memory, so there is nothing to load. */
    public void loadAllGroups() {
    }

    public void createOrUpdateLocalGroup(EMGroup group) {
        EMChatManager.getInstance().account().groups.put(group.getGroupId(), group);
    }

    public void addGroupChangeListener(GroupChangeListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeGroupChangeListener(GroupChangeListener listener) {
        listeners.remove(listener);
    }

    /** The current user leaves the group. */
    public void exitFromGroup(String groupId) {
        EMGroup group = remove(groupId);
        for (GroupChangeListener listener : listeners) {
            // Leaving fires onUserRemoved here, but the SDK uses that callback when the owner
            // removes this user.
            listener.onUserRemoved(groupId, group != null ? group.getGroupName() : groupId);
        }
    }

    /** The owner dissolves the group. */
    public void exitAndDeleteGroup(String groupId) {
        EMGroup group = remove(groupId);
        EMChatManager.getInstance().dissolveGroup(groupId);
        for (GroupChangeListener listener : listeners) {
            listener.onGroupDestroy(groupId, group != null ? group.getGroupName() : groupId);
        }
    }

    private EMGroup remove(String groupId) {
        EMChatManager.getInstance().deleteConversation(groupId);
        return EMChatManager.getInstance().account().groups.remove(groupId);
    }
}
