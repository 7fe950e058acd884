// Stand-in for the push SDK's manager: registration gives this device's token, made once and kept
// in the app's SharedPreferences (no push is received here).
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {
    private static final String PREFS = "xg_push";
    private static final String KEY_TOKEN = "token";

    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            // A random local id rather than a token from the push service, and the callback runs
            // at once on the caller's thread.
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        callback.onSuccess(token, 0);
    }
}
