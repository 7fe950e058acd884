// Stand-in for the upload client's URL-safe Base64 helper.
package com.tellania.qiniu.c;

import android.util.Base64;

import java.nio.charset.Charset;

public class f {

    /** URL-safe Base64 of the text's UTF-8 bytes, no line wraps. */
    public static String a(String text) {
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
