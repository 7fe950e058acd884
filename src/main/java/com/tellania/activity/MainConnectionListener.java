/*
 * Listens for chat connection changes for the main activity. Connecting does nothing; a disconnect
 * passes its error code to ConnectionErrorRunnable on the UI thread, where a dialog can be shown.
 */
package com.tellania.activity;

import com.easemob.EMConnectionListener;

class MainConnectionListener implements EMConnectionListener {

    final MainActivity activity;

    MainConnectionListener(final MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onConnected() {

    }


    @Override
    public void onDisconnected(final int errorCode) {
        this.activity.runOnUiThread(new ConnectionErrorRunnable(this, errorCode));
    }
}
