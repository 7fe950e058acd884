/*
 * Receives the result of the chat login started by MMApplication.loginChat and reports it through
 * the application's package-private loginInProgress flag. On success it starts loading common
 * types and sets the chat nick from the current user. On any error except -1005 it starts a fresh
 * login with the same credentials.
 */
package com.tellania.application;

import com.easemob.EMCallBack;

import net.ralrodex.frameworks.util.LogUtil;

class LoginCallback implements EMCallBack {
    final MMApplication app;
    private final String username;
    private final String password;

    LoginCallback(MMApplication application, String name, String pass) {
        app = application;
        username = name;
        password = pass;
    }

    @Override
    public void onSuccess() {
        app.loginInProgress = false;
        try {
            app.loadCommonTypes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (MMApplication.getInstance().getCurrentUser() != null) {
            app.applyChatNick(MMApplication.getInstance().getCurrentUser().getName());
        }
    }

    @Override
    public void onProgress(int progress, String status) {
    }

    @Override
    public void onError(int code, String message) {
        LogUtil.log("Login chat failed");
        // Clearing the flag first is required: loginChat returns at once while it is true, so the
        // retry below would otherwise do nothing.
        app.loginInProgress = false;
        if (code != -1005) {
            app.loginChat(username, password);
        }
    }
}
