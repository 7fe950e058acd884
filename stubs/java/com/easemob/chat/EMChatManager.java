// Stand-in for the chat SDK's manager: an in-memory chat service, one store for the process.
// Login succeeds for any non-empty user name and password (empty ones fail with -1005); each
// account keeps its own conversations and groups for the life of the process. Sending stores the
// sender's copy in its conversation (FAIL while logged out) and hands a received copy to each
// receiving account: the receiver's (made if that user has not signed in yet), or every other
// account that knows the group; the message listeners hear of it when the signed-in user receives.
// An account knows a group once the backend puts that user in it (joinGroup: the publisher with
// the announcement, each model when invited) or the app registers it (EMGroupManager).
// No second device exists here, so the "logged in elsewhere" disconnect (-1014) comes only from
// the test method at the end (the app never calls it). Thread-safe: logout and clearConversation
// run on worker threads while the UI reads.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private static final int INVALID_USER_NAME_OR_PASSWORD = -1005;
    private static final EMChatManager instance = new EMChatManager();

    /** What the service keeps for one account. */
    static class Account {
        final Map<String, EMConversation> conversations = new ConcurrentHashMap<String, EMConversation>();
        final Map<String, EMGroup> groups = new ConcurrentHashMap<String, EMGroup>();
        volatile String nick;
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    /** Holds what is used while nobody is logged in; it is never shown to an account. */
    private final Account loggedOut = new Account();
    private final EMChatOptions chatOptions = new EMChatOptions();
    private final CopyOnWriteArrayList<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private final CopyOnWriteArrayList<EMMessageListener> messageListeners = new CopyOnWriteArrayList<EMMessageListener>();
    private volatile String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(String userName, String password, EMCallBack callback) {
        if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
            callback.onError(INVALID_USER_NAME_OR_PASSWORD, "invalid user name or password");
            return;
        }
        synchronized (this) {
            if (!accounts.containsKey(userName)) {
                accounts.put(userName, new Account());
            }
            currentUser = userName;
        }
        callback.onSuccess();
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
    }

    public synchronized void logout() {
        currentUser = null;
    }

    /** The logged-in user name, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    Account account() {
        String user = currentUser;
        Account account = user != null ? accounts.get(user) : null;
        return account != null ? account : loggedOut;
    }

    /** Keeps the nick for the account; false while logged out. */
    public boolean updateCurrentUserNick(String nick) {
        if (currentUser == null) {
            return false;
        }
        account().nick = nick;
        return true;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.addIfAbsent(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void addMessageListener(EMMessageListener listener) {
        messageListeners.addIfAbsent(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    /** Conversations live in memory, so there is nothing to load. */
    public void loadAllConversations() {
    }

    /** A copy keyed by user name (group id for groups). */
    public Map<String, EMConversation> getAllConversations() {
        return new HashMap<String, EMConversation>(account().conversations);
    }

    /** The conversation with that user or group, made empty when new. */
    public EMConversation getConversation(String userName, boolean group) {
        return conversation(account(), userName, group);
    }

    private synchronized EMConversation conversation(Account account, String userName, boolean group) {
        EMConversation conversation = account.conversations.get(userName);
        if (conversation == null) {
            conversation = new EMConversation(userName, group);
            account.conversations.put(userName, conversation);
        }
        return conversation;
    }

    /** Names of the conversations that hold unread messages. */
    public List<String> getConversationsUnread() {
        List<String> names = new ArrayList<String>();
        for (EMConversation conversation : account().conversations.values()) {
            if (conversation.getUnreadMsgCount() > 0) {
                names.add(conversation.getUserName());
            }
        }
        return names;
    }

    /** Empties the conversation's messages; false when there is no such conversation. */
    public boolean clearConversation(String userName) {
        EMConversation conversation = account().conversations.get(userName);
        if (conversation == null) {
            return false;
        }
        conversation.clear();
        return true;
    }

    /**
     * This is package-private and is used by EMGroupManager, whereas the SDK's deleteConversation
     * is public.
     */
    boolean deleteConversation(String userName) {
        return account().conversations.remove(userName) != null;
    }

    /** Stores the sender's copy in its conversation and delivers the message while logged in. */
    public void sendMessage(EMMessage message) {
        // Nothing here throws, and the status is final on return; the SDK's sendMessage waits on
        // the server and may throw EaseMobException.
        message.from = currentUser;
        message.status = currentUser != null ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
        boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
        getConversation(message.to, group).addMessage(message);
        if (message.from != null) {
            deliver(message, group);
        }
    }

    /**
     * Puts a received copy in the receiver's conversation with the sender, or in the group
     * conversation of every other account that knows the group, raising its unread count.
     */
    private void deliver(EMMessage sent, boolean group) {
        EMMessage received = new EMMessage(sent.getType(), EMMessage.Direct.RECEIVE, sent.getBody());
        received.status = EMMessage.Status.SUCCESS;
        received.from = sent.from;
        received.to = sent.to;
        received.setChatType(sent.getChatType());
        List<String> receivers = new ArrayList<String>();
        if (group) {
            for (Map.Entry<String, Account> account : accounts.entrySet()) {
                if (!account.getKey().equals(sent.from) && account.getValue().groups.containsKey(sent.to)) {
                    receivers.add(account.getKey());
                }
            }
        } else {
            accounts.putIfAbsent(sent.to, new Account());
            receivers.add(sent.to);
        }
        for (String receiver : receivers) {
            conversation(accounts.get(receiver), group ? sent.to : sent.from, group).addMessage(received);
        }
        if (receivers.contains(currentUser)) {
            // The listeners run on the sender's thread before sendMessage returns, while in the
            // SDK a received message comes from the server on the SDK's own threads.
            for (EMMessageListener listener : messageListeners) {
                listener.onMessageReceived(received);
            }
        }
    }

    /** A dissolved group: no account knows it or keeps its conversation any more. */
    void dissolveGroup(String groupId) {
        for (Account account : accounts.values()) {
            account.groups.remove(groupId);
            account.conversations.remove(groupId);
        }
    }

    // ---- what the backend tells the chat service; the app never calls it ----

    /** Puts the user's account (made if that user has not signed in yet) in the group, under that name. */
    public void joinGroup(String userName, String groupId, String groupName) {
        accounts.putIfAbsent(userName, new Account());
        Map<String, EMGroup> groups = accounts.get(userName).groups;
        groups.putIfAbsent(groupId, new EMGroup(groupId));
        groups.get(groupId).setGroupName(groupName);
    }

    // ---- test method: what a chat server would push; the app never calls it ----

    /** Tells the connection listeners the connection dropped, e.g. -1014 (logged in elsewhere). */
    public void fireDisconnected(int errorCode) {
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(errorCode);
        }
    }
}
