/*
 * Logs out of chat in the background, then closes any loading dialog and sends a quiet
 * LogoutRequest through requestLogout(true), whose success or failure both clear the local
 * session.
 */
package com.tellania.activity.base;

import android.os.AsyncTask;

import com.easemob.chat.EMChatManager;

class LogoutReloadUserTask extends AsyncTask<Void, Void, Void> {
    
    final BaseActivity activity;
    
    LogoutReloadUserTask(BaseActivity act) {
        activity = act;
    }

    @Override
    protected Void doInBackground(Void... params) {
        EMChatManager.getInstance().logout();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.dismissLoading();
        activity.requestLogout(true);
    }
}
