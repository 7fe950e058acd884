/*
 * Turns a picked-media result Intent into a file path, either directly for a file Uri or through a
 * ContentResolver query for any other Uri.
 */
package net.ralrodex.frameworks.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 媒体文件工具
 */
public class MediaUtil {

    /**
     * The file path of the intent's Uri: a file Uri's own path, or a content Uri's
     * MediaStore DATA column. Null when the intent has no Uri or the path cannot be read.
     */
    public static String getPath(Context context, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            // Only the DATA column is requested. A provider without that column makes
            // getColumnIndexOrThrow throw, and the catch turns this into a null result.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            LogUtil.log(e.getMessage());
        } finally {
            // Closed in finally, so the cursor is released whether the query succeeded, found no
            // row or threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
}
