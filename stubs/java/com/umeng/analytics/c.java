// Stand-in for the analytics SDK's configuration switches and startup setup (no counterpart on
// MobclickAgent); analytics cannot be had here, so they do nothing.
package com.umeng.analytics;

import android.content.Context;

public class c {

    public static void d(boolean enabled) {
    }

    public static void e(boolean enabled) {
    }

    public static void d(Context context) {
    }
}
