/*
 * Runs on the UI thread after the chat connection drops and shows a single-button confirm dialog
 * for one specific error code, with a listener owned by the main activity. Any other code is
 * ignored.
 */
package com.tellania.activity;

import com.tellania.R;
import com.tellania.dialog.ConfirmDialog;

class ConnectionErrorRunnable implements Runnable {

    final MainConnectionListener listener;
    private final int errorCode;

    ConnectionErrorRunnable(final MainConnectionListener listener, final int errorCode) {
        this.listener = listener;
        this.errorCode = errorCode;
    }


    @Override
    public void run() {
        // account connection error code
        if (this.errorCode == -1014) {
            // The dialog is built on the static MainActivity instance, not on the listener's
            // activity field.
            ConfirmDialog dialog = new ConfirmDialog(MainActivity.instance);
            dialog.setListener(this.listener.activity.new ConnectionListener());
            dialog.showSingleButton(this.listener.activity.getString(R.string.account_connection_error));
        }
    }
}
