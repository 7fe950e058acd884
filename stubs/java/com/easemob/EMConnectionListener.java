// Stand-in for the chat SDK's connection listener: onConnected after each login;
// onDisconnected(-1014) when the account is logged in elsewhere (fired by the store's
// test method EMChatManager.fireDisconnected).
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
