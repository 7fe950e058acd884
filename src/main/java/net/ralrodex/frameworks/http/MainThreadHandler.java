/*
 * Passes every message to AsyncHttpHandler.handleMessage on the looper of the thread that
 * constructed it, since the no-argument Handler constructor binds to the current thread's looper.
 */
package net.ralrodex.frameworks.http;

import android.os.Handler;
import android.os.Message;

/**
 * Hands each message of a request to the thread that created the request.
 */
class MainThreadHandler extends Handler {

    private final AsyncHttpHandler asyncHttpHandler;

    MainThreadHandler(AsyncHttpHandler asyncHttpHandler) {
        this.asyncHttpHandler = asyncHttpHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        asyncHttpHandler.handleMessage(msg);
    }
}
