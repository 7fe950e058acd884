/*
 * Logs the current user out of the chat service on a background thread, then back on the main
 * thread wipes the saved user data and opens the main screen through the owning activity.
 */
package com.tellania.activity.base;

import android.os.AsyncTask;

import com.easemob.chat.EMChatManager;
import com.tellania.application.MMApplication;
import com.tellania.photo.AppHelper;

import net.ralrodex.frameworks.util.PreferenceUtil;

class LogoutClearTask extends AsyncTask<Void, Void, Void> {
    
    final BaseActivity activity;
    
    LogoutClearTask(BaseActivity act) {
        activity = act;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        // Runs off the main thread; the local session is cleared only after this call returns.
        EMChatManager.getInstance().logout();
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Same keys and steps as BaseActivity.onRequestSuccess for LogoutRequest.
        PreferenceUtil.clear("userInfo");
        PreferenceUtil.clear("ModelCard");
        MMApplication.getInstance().setCurrentUser(null);
        activity.getRequestManager().removeHeader("user_id");
        AppHelper.openMainActivity(activity);
    }
}
