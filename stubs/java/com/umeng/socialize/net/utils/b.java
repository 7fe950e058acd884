// Stand-in for the share SDK's Base64 codec: standard Base64, no line wraps.
package com.umeng.socialize.net.utils;

import android.text.TextUtils;
import android.util.Base64;

public class b {

    public static String a(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Decodes; null or empty text gives an empty array. */
    public static byte[] a(String text) {
        if (TextUtils.isEmpty(text)) {
            return new byte[0];
        }
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
