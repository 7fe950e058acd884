// Stand-in for the update SDK: the update service cannot be had here, so every check answers
// "no update".
package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

public class c {

    /** Automatic check at start: no update, nothing shown. */
    public static void a(Context context) {
    }

    /** Manual check: no update, told to the user. */
    public static void b(Context context) {
        Toast.makeText(context, "This is the newest version", Toast.LENGTH_SHORT).show();
    }
}
