// Stand-in for the update SDK: no update service can be had here, so the latest published version
// is the one the system property stub.update.version names (none set: nothing newer is published).
// Each check compares it with the app's own version (its package info), part by dotted part.
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class c {

    /** Automatic check at start: says nothing when the app is up to date. */
    public static void a(Context context) {
        String newer = newerVersion(context);
        if (newer != null) {
            // Only a toast; the real agent shows a dialog that offers the download.
            Toast.makeText(context, "Version " + newer + " is available", Toast.LENGTH_LONG).show();
        }
    }

    /** Manual check: tells the user either way. */
    public static void b(Context context) {
        String newer = newerVersion(context);
        Toast.makeText(context, newer == null ? "This is the newest version" : "Version " + newer + " is available",
                Toast.LENGTH_SHORT).show();
    }

    /** The published version when it is newer than the app's, else null. */
    private static String newerVersion(Context context) {
        String latest = System.getProperty("stub.update.version");
        if (latest == null) {
            return null;
        }
        String current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            current = "0";
        }
        String[] published = latest.split("\\.");
        String[] own = current.split("\\.");
        for (int i = 0; i < Math.max(published.length, own.length); i++) {
            int difference = part(published, i) - part(own, i);
            if (difference != 0) {
                return difference > 0 ? latest : null;
            }
        }
        return null;
    }

    private static int part(String[] parts, int index) {
        String digits = index < parts.length ? parts[index].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
