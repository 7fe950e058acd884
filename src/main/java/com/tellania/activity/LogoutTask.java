/*
 * Logs out of the chat service off the main thread. Then, on the UI thread, it clears the stored
 * card and user preferences, drops the current user, removes the user_id request header and
 * refreshes the main activity's fragments. Local cleanup waits for the logout call to return, so
 * the refreshed fragments see a logged-out state.
 */
package com.tellania.activity;

import android.os.AsyncTask;

import com.easemob.chat.EMChatManager;
import com.tellania.application.MMApplication;

import net.ralrodex.frameworks.util.PreferenceUtil;

class LogoutTask extends AsyncTask<Void, Object, Void> {

    final MainActivity.ConnectionListener owner;

    LogoutTask(final MainActivity.ConnectionListener owner) {
        this.owner = owner;
    }


    @Override
    protected Void doInBackground(Void... params) {
        EMChatManager.getInstance().logout();
        return null;
    }


    @Override
    protected void onPostExecute(final Void result) {
        PreferenceUtil.clear("ModelCard");
        PreferenceUtil.clear("userInfo");
        MMApplication.getInstance().setCurrentUser(null);
        this.owner.activity.getRequestManager().removeHeader("user_id");
        this.owner.activity.refreshFragments();
    }
}
