package com.tellania.activity.base;

import android.os.AsyncTask;

import com.easemob.chat.EMChatManager;

class LogoutLoadUserTask extends AsyncTask<Void, Void, Void> {
    
    final BaseActivity activity;
    
    LogoutLoadUserTask(BaseActivity act) {
        activity = act;
    }
    
    @Override
    protected void onPreExecute() {
        // Loading covers the chat logout. It is dismissed before requestLogout(false), which
        // shows its own dialog.
        activity.showLoading();
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        EMChatManager.getInstance().logout();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.dismissLoading();
        activity.requestLogout(false);
    }
}
