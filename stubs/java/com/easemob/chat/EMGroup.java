// Stand-in for the chat SDK's group: the id the backend hands out with each announcement
// (easemob_action_group), its name (the announcement's title), its owner (the publisher) and
// its members (the publisher and the models invited), as chat user names.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final String groupId;
    private volatile String groupName;
    private volatile String owner;
    private volatile List<String> members = new ArrayList<String>();

    public EMGroup(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    /** The name, or null while none is known. */
    public String getNick() {
        return groupName;
    }

    /** The name, or the id while none is known. */
    public String getGroupName() {
        return groupName != null ? groupName : groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public List<String> getMembers() {
        return new ArrayList<String>(members);
    }

    public void setMembers(List<String> members) {
        this.members = new ArrayList<String>(members);
    }
}
