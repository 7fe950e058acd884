// Stand-in for the chat SDK's new-message listener: called on the delivering thread for each
// message that arrives from the other side.
package com.easemob.chat;

public interface EMMessageListener {
    void onMessageReceived(EMMessage message);
}
