/*
 * Reads only the bounds first, so a narrow photo is returned without being decoded.
 */
package net.ralrodex.frameworks.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

/**
 * 本地图片地址: the reference an AsyncLoadImageView shows for a picked local photo.
 */
public class ImageUrlUtil {

    /**
     * Returns a local file to show in a slot of the given width. A photo wider than the slot is
     * scaled down once into "/TellaNia/image/scale/"; a narrow photo, or one that cannot be
     * scaled, is referenced as it is.
     */
    public static String buildLocalUrl(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // An unreadable file reports width -1 and so is returned unchanged, as is every photo when
        // width is 0 or less.
        if (width <= 0 || options.outWidth <= width) {
            return path;
        }
        // The name comes from the source path's MD5 and the width, so the same photo at two widths
        // gets two files; the copy is written anew on each call.
        String scaledPath = String.format("%s%s%s_%d.jpg", Environment.getExternalStorageDirectory(),
                "/TellaNia/image/scale/", DigestUtil.digest(path), width);
        Bitmap bitmap = BitmapUtil.decodeBitmap(path, width);
        if (BitmapUtil.compressToFile(bitmap, scaledPath, 90, true, Bitmap.CompressFormat.JPEG)) {
            return scaledPath;
        }
        LogUtil.log("scale local image failed: %s", path);
        return path;
    }
}
