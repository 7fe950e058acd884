/*
 * Runs MMApplication.applyChatNick on an AsyncTask worker thread for the nick passed to execute,
 * logging any exception instead of letting it escape.
 */
package com.tellania.application;

import android.os.AsyncTask;

import net.ralrodex.frameworks.util.LogUtil;

class NickUpdateTask extends AsyncTask<String, Integer, Void> {
    final MMApplication app;

    NickUpdateTask(MMApplication application) {
        app = application;
    }

    @Override
    protected Void doInBackground(String... params) {
        return updateNick(params);
    }

    protected Void updateNick(String... params) {
        try {
            // Only params[0] is read; execute() with no argument throws here, and the catch below
            // logs it.
            app.applyChatNick(params[0]);
        } catch (Exception e) {
            LogUtil.log(e.getMessage());
        }
        return null;
    }
}
