// Stand-in for the share SDK's configuration: the SSO handlers registered by request code.
package com.umeng.socialize.sso;

import android.util.SparseArray;

public class ShareConfig {
    private static final ShareConfig instance = new ShareConfig();
    private final SparseArray<UMSsoHandler> handlers = new SparseArray<UMSsoHandler>();

    private ShareConfig() {
    }

    public static ShareConfig getInstance() {
        return instance;
    }

    /** Registers the handler under its request code. */
    public synchronized void a(UMSsoHandler handler) {
        handlers.put(handler.requestCode, handler);
    }

    /** The handler registered for this request code, or null. */
    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        return handlers.get(requestCode);
    }
}
