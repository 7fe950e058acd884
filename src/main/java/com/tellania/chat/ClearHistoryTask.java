/*
 * Background task that clears the local conversation of the group held by the group detail
 * activity, with a loading view shown while it runs.
 */
package com.tellania.chat;

import android.os.AsyncTask;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.tellania.R;

class ClearHistoryTask extends AsyncTask<Void, Void, Void>
{
    final CustomGroupDetailActivity activity;

    ClearHistoryTask(CustomGroupDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute()
    {
        // Runs on the UI thread before the background step, so the loading view is up before the
        // clear starts.
        activity.showLoading(activity.getString(R.string.clearing_history));
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        // 清空此群聊的聊天记录
        EMChatManager.getInstance().clearConversation(activity.group.getGroupId());

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        // Runs on the UI thread after the clear returns, so the toast and dismissal always follow
        // it.
        Toast.makeText(activity, R.string.clean_success, Toast.LENGTH_SHORT).show();

        activity.dismissLoading();
    }
}
